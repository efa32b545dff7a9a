/*
 * Shows and edits one date of the task behind a topic through a date widget, a time widget and a
 * Clear button. select(topic) loads the task's date into the widgets, or the current time when
 * there is none, and records that minute-precision value in shown. A selection in either widget
 * builds a Date from both widgets. The date is written only when it differs from shown; setDate
 * then creates the task if needed, reloads the widgets through select and passes the event on to
 * the registered listeners. Clear writes null the same way, and nothing is written while no topic
 * is selected.
 */
package com.zenlalin.ui.internal.properties;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.fenbevo.core.ITopic;

/**
 * A label, a date and time chooser and a Clear button for one date of the
 * selected topic's task.
 */
public class TaskDateChoiser {

    /**
     * Which of the task's dates this chooser reads and writes.
     */
    private final DateKind kind;

    private final DateTime date;

    private final DateTime time;

    private final Button clear;

    /**
     * Told after each date change has been written to the task.
     */
    private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

    /**
     * Null until select gets a topic, and setDate ignores every change while it is null.
     */
    private ITopic topic;

    // what select() put in the widgets: they report that change too (GTK)
    private Date shown;

    public TaskDateChoiser(DateKind kind, Composite parent, int style, String label) {
        this.kind = kind;
        new Label(parent, SWT.NONE).setText(label);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        date = new DateTime(composite, SWT.DATE | SWT.DROP_DOWN | style);
        time = new DateTime(composite, SWT.TIME | SWT.SHORT | style);
        clear = new Button(composite, SWT.PUSH);
        clear.setText(PrefMessages.TaskDateChoiser_Clear);

        // One listener serves both widgets because a date is built from the day of one and the
        // hour and minute of the other; echoes of select's own values compare equal to shown and
        // write nothing.
        SelectionListener changeListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Date picked = toDate(date.getYear(), date.getMonth(), date.getDay(),
                        time.getHours(), time.getMinutes());
                if (!picked.equals(shown))
                    setDate(picked, e);
            }
        };
        date.addSelectionListener(changeListener);
        time.addSelectionListener(changeListener);
        clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setDate(null, e);
            }
        });
        // Starts with no topic: the widgets show the current time but are disabled, and Clear is
        // disabled.
        select(null);
    }

    /**
     * getCreatedTaskForTopic gives a topic without a task a new one on its first change, whereas
     * select only looks a task up; select(topic) afterwards makes shown and Clear's enablement
     * follow the stored value.
     */
    private void setDate(Date value, SelectionEvent e) {
        if (topic == null)
            return;
        ITask task = TaskManager.INSTANCE.getCreatedTaskForTopic(topic);
        task.setDate(kind, value);
        select(topic);
        // Iterates over a copy, so a listener that adds a listener while being notified does not
        // disturb the loop.
        for (SelectionListener listener : new ArrayList<SelectionListener>(listeners)) {
            listener.widgetSelected(e);
        }
    }

    /**
     * With no stored date the widgets show now, and shown is set to now as well, so their echo of
     * that value writes nothing.
     */
    public void select(ITopic topic) {
        this.topic = topic;
        ITask task = topic == null ? null : TaskManager.INSTANCE.getTaskForTopic(topic);
        Date value = task == null ? null : task.getDate(kind);
        Calendar calendar = Calendar.getInstance();
        if (value != null)
            calendar.setTime(value);
        // Built from the same fields the widgets receive and truncated to the minute, so a date of
        // 14:30:45 gives 14:30:00, equal to what widgetSelected computes for unchanged widgets.
        shown = toDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
        date.setEnabled(topic != null);
        time.setEnabled(topic != null);
        // Clear is enabled only when a date is stored, while date and time are enabled for any
        // topic.
        clear.setEnabled(value != null);
    }

    /**
     * clear() zeroes seconds and milliseconds, so equal fields give equal Dates; month is
     * zero-based, as in both Calendar and DateTime.
     */
    private static Date toDate(int year, int month, int day, int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hours, minutes);
        return calendar.getTime();
    }

    /**
     * Listeners receive the widget's original event after the task has been updated.
     */
    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }
}
