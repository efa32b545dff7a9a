/*
 * Declares the task data read and written for one topic: dates chosen by DateKind, the completion
 * flag, the project flag, a recurrence and an iterator over due dates.
 */
package com.zenlalin.core;

import java.util.Date;

import org.fenbevo.core.ITopic;

/**
 * The task data of a topic.
 */
public interface ITask {

    ITopic getTopic();

    Date getDate(DateKind kind);

    void setDate(DateKind kind, Date date);

    boolean isComplete();

    void setComplete(boolean complete);

    boolean isProject();

    Recurrence getRecurrence();

    void setRecurrence(Recurrence recurrence);

    DatesIterator getDueDatesIterator();

}
