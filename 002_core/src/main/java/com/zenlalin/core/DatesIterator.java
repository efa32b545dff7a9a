package com.zenlalin.core;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The due dates of a task: the start date, then the dates by the recurrence
 * (every N days, every N weeks on the given days of week, every N months or
 * years), never past the end date. No recurrence gives the start date alone,
 * no start date gives nothing.
 */
public class DatesIterator implements Iterator<Date> {

    private final Date start;

    private final Recurrence recurrence;

    private final Date end;

    private final int every;

    // WEEKLY: the days of week as offsets from Sunday, sorted
    private int[] days;

    // WEEKLY: the days of the first week up to the start date
    private int skipped;

    private int index = 0;

    public DatesIterator(Date start, Recurrence recurrence, Date end) {
        this.start = start;
        this.recurrence = recurrence;
        this.end = end;
        // Taken as at least 1: with 0, every date would equal the start and the loops below would
        // never end.
        this.every = recurrence == null ? 1 : Math.max(1, recurrence.getDuration());
        if (start != null && recurrence != null
                && recurrence.getType() == Recurrence.Type.WEEKLY) {
            initDays();
        }
    }

    private void initDays() {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        int startDay = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        Recurrence.DayOfWeek[] daysOfWeek = recurrence.getDaysOfWeek();
        if (daysOfWeek == null || daysOfWeek.length == 0) {
            days = new int[] { startDay };
        } else {
            // Ordinals are compared with startDay (Sunday = 0), so they must count from Sunday;
            // distinct keeps one date from coming twice.
            days = Arrays.stream(daysOfWeek).mapToInt(Enum::ordinal)
                    .distinct().sorted().toArray();
        }
        // Start Wednesday (3), days Mon, Wed, Fri (1, 3, 5): skipped = 2, so date 1 is that
        // Friday.
        while (skipped < days.length && days[skipped] <= startDay) {
            skipped++;
        }
    }

    /**
     * @return the k-th date of the series (the start date first), or null
     *         when there is none
     */
    private Date dateAt(int k) {
        if (start == null || (recurrence == null && k > 0)) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        if (recurrence != null && k > 0) {
            switch (recurrence.getType()) {
                case DAILY:
                    c.add(Calendar.DAY_OF_MONTH, k * every);
                    break;
                case WEEKLY:
                    int slot = skipped + k - 1;
                    int week = slot / days.length;
                    int day = days[slot % days.length];
                    c.add(Calendar.DAY_OF_MONTH, week * 7 * every + day
                            - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
                    break;
                case MONTHLY:
                    // Counted from the start: Jan 31 plus 1, then 2 months gives Feb 28 or 29,
                    // then Mar 31, not Mar 28.
                    c.add(Calendar.MONTH, k * every);
                    break;
                case YEARLY:
                    c.add(Calendar.YEAR, k * every);
                    break;
            }
        }
        Date date = c.getTime();
        // The end date itself is kept; dates grow with k, so the first null ends the series.
        if (end != null && date.after(end)) {
            return null;
        }
        return date;
    }

    @Override
    public boolean hasNext() {
        return dateAt(index) != null;
    }

    @Override
    public Date next() {
        Date date = dateAt(index);
        if (date == null) {
            throw new NoSuchElementException();
        }
        index++;
        return date;
    }

    /** @return the first of the remaining dates that falls after today, or null */
    public Date getNextAfterToday() {
        return findAfterToday(index);
    }

    /**
     * @return true when, after the current date (the last one returned, or
     *         the first one), the series holds a date after today: completing
     *         the current date moves the task on to it
     */
    public boolean willBeNextDateAfterCompletingCurrent() {
        // Before any next() the current date is the first (0), so the search starts after it.
        return findAfterToday(Math.max(index, 1)) != null;
    }

    private Date findAfterToday(int from) {
        // The limit is tomorrow's midnight, local time: a date later today does not count as after
        // today.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Date limit = tomorrow.getTime();
        for (int k = from;; k++) {
            Date date = dateAt(k);
            if (date == null || !date.before(limit)) {
                return date;
            }
        }
    }

    /** @return the last date of the series when the end date bounds it, else null */
    public Date getLastDate() {
        // Without an end the loop below could run forever.
        if (end == null) {
            return null;
        }
        Date last = null;
        for (int k = 0;; k++) {
            Date date = dateAt(k);
            if (date == null) {
                return last;
            }
            last = date;
        }
    }

}
