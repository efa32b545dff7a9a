/*
 * Value type describing a repeat rule: its kind, a duration, and for weekly rules the days it
 * falls on. The two derived constructors build a new rule from an existing one, replacing either
 * the days or the duration.
 */
package com.zenlalin.core;

public final class Recurrence {

    public enum Type {
        DAILY, WEEKLY, MONTHLY, YEARLY
    }

    public enum DayOfWeek {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY
    }

    private final Recurrence.Type _type;
    private final DayOfWeek[] _daysOfWeek;
    private final int _duration;

    /**
     * Always builds a weekly rule. The varargs array is stored as given, so a call with no days
     * stores an empty array.
     */
    public Recurrence(int duration, DayOfWeek... daysOfWeek) {
        this._type = Type.WEEKLY;
        this._daysOfWeek = daysOfWeek;
        this._duration = duration;
    }

    /**
     * In this form the day list is an empty array rather than null.
     */
    public Recurrence(Type type, int duration) {
        this._type = type;
        this._duration = duration;
        this._daysOfWeek = new DayOfWeek[0];
    }

    /**
     * Forces the type to WEEKLY and takes only the duration from the base, so a MONTHLY base
     * becomes weekly here.
     */
    public Recurrence(Recurrence baseRecurrence, DayOfWeek[] daysOfWeek) {
        this._type = Type.WEEKLY;
        this._daysOfWeek = daysOfWeek;
        this._duration = baseRecurrence.getDuration();
    }

    /**
     * Keeps the base's type and shares its day array reference, changing only the duration.
     */
    public Recurrence(Recurrence baseRecurrence, int duration) {
        this._type = baseRecurrence.getType();
        this._daysOfWeek = baseRecurrence.getDaysOfWeek();
        this._duration = duration;
    }

    public Type getType() {
        return _type;
    }

    public int getDuration() {
        return _duration;
    }

    public DayOfWeek[] getDaysOfWeek() {
        return _daysOfWeek;
    }
}
