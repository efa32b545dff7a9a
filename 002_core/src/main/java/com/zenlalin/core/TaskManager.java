/*
 * A single shared instance stores task data in topic extensions under a fixed provider id and
 * keeps it current from global core events. Construction registers for the topic modification
 * events plus marker add/remove and topic add. handleCoreEvent toggles completion when the
 * task-done marker is added or removed and stamps a creation date on added topics. It then stamps
 * a modification date for every modification event. getAllTasks walks each sheet's topic tree,
 * collecting topics that already carry a task extension.
 */
package com.zenlalin.core;

import com.zenlalin.core.internal.TagImpl;
import com.zenlalin.core.internal.TaskImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.ITopicExtension;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.core.marker.IMarker;

public class TaskManager implements ICoreEventListener {

    /**
     * Instance field initializers run before the constructor body, so this register exists when
     * the constructor calls enableEventRegister.
     */
    private final ICoreEventRegister markerEventsRegister =
            new CoreEventRegister(CoreEventSupport.GLOBAL_EVENT_SUPPORT, this);

    public static final TaskManager INSTANCE = new TaskManager();

    public static final String TASK_EXTENSION_PROVIDER = "com.todoer.core"; //$NON-NLS-1$

    private TaskManager() {
        enableEventRegister();
    }

    public void enableEventRegister() {
        // The set merges overlapping names: the 7 modification events plus 3 extra give 8
        // registrations, since markerRefAdd and markerRefRemove appear in both.
        Set<String> topicEvents = new HashSet<>(getTopicModificationEvents());
        topicEvents.addAll(Arrays.asList("markerRefAdd", //$NON-NLS-1$
                "markerRefRemove", "topicAdd")); //$NON-NLS-1$ //$NON-NLS-2$
        for (String topicEvent : topicEvents) {
            markerEventsRegister.register(topicEvent);
        }
    }

    /**
     * enableEventRegister can be called afterwards to register again.
     */
    public void disableEventRegister() {
        markerEventsRegister.unregisterAll();
    }

    /**
     * Returns null when the topic has no task extension. A new wrapper is built on each call.
     */
    public ITask getTaskForTopic(final ITopic topic) {
        ITopicExtension extension = topic.getExtension(TASK_EXTENSION_PROVIDER);
        if (extension == null) {
            return null;
        }
        return new TaskImpl(topic, extension);
    }

    public ITask createTaskForTopic(final ITopic topic) {
        ITopicExtension extension = topic.createExtension(TASK_EXTENSION_PROVIDER);
        return new TaskImpl(topic, extension);
    }

    /**
     * getCreatedTaskForTopic creates the extension only when the lookup above returned null.
     */
    public ITask getCreatedTaskForTopic(final ITopic topic) {
        ITask task = getTaskForTopic(topic);
        if (task != null) {
            return task;
        }
        return createTaskForTopic(topic);
    }

    @Override
    public void handleCoreEvent(final CoreEvent event) {
        // One timestamp per event, so the creation and modification dates stamped for the same
        // event are equal.
        Date now = new Date(System.currentTimeMillis());
        if ("markerRefAdd".equals(event.getType())) { //$NON-NLS-1$
            ICoreEventSource eventSource = event.getEventSource();
            // Returning here also skips the modification stamp at the end of the method.
            if (!(eventSource instanceof ITopic))
                return;
            Object markId = event.getTarget();
            if ("task-done".equals(markId)) { //$NON-NLS-1$
                ITask task = getCreatedTaskForTopic((ITopic) eventSource);
                task.setComplete(true);
            }
        } else if ("topicAdd".equals(event.getType())) { //$NON-NLS-1$
            // The target is cast to ITopic without a type check.
            ITopic topic = (ITopic) event.getTarget();
            ITask task = getCreatedTaskForTopic(topic);
            // An existing creation date is kept. Only a topic without one gets the current time.
            if (task.getDate(DateKind.Creation) == null) {
                task.setDate(DateKind.Creation, now);
            }
        } else if ("markerRefRemove".equals(event.getType())) { //$NON-NLS-1$
            ICoreEventSource eventSource = event.getEventSource();
            if (!(eventSource instanceof ITopic))
                return;
            Object markId = event.getTarget();
            if ("task-done".equals(markId)) { //$NON-NLS-1$
                ITask task = getCreatedTaskForTopic((ITopic) eventSource);
                task.setComplete(false);
            }
        }
        // markerRefAdd and markerRefRemove are in this set, so adding task-done both sets the task
        // complete and stamps its modification date. topicAdd is not in the set.
        if (getTopicModificationEvents().contains(event.getType())) {
            taskModified(event, now);
        }
    }

    private void taskModified(final CoreEvent event, final Date now) {
        ICoreEventSource eventSource = event.getEventSource();
        if (!(eventSource instanceof ITopic))
            return;
        taskModified((ITopic) eventSource, now);
    }

    /**
     * Only topics that already have a task are stamped. No extension is created here.
     */
    private void taskModified(final ITopic topic, final Date now) {
        ITask task = getTaskForTopic(topic);
        if (task != null) {
            task.setDate(DateKind.Modification, now);
        }
    }

    /**
     * Order is sheet by sheet, each tree in depth-first pre-order (parent before its children).
     */
    public List<ITask> getAllTasks(final IWorkbook wb) {
        List<ITask> tasks = new ArrayList<>();
        for (ISheet sheet: wb.getSheets()) {
            addTasks(sheet.getRootTopic(), tasks);
        }
        return tasks;
    }

    private void addTasks(final ITopic topic, final List<ITask> tasks) {
        ITask task = getTaskForTopic(topic);
        if (task != null) {
            tasks.add(task);
        }
        for (ITopic subtopic : topic.getAllChildren()) {
            addTasks(subtopic, tasks);
        }
    }

    /**
     * INSTANCE's constructor calls the getter during class initialization, before this declaration
     * is reached. This null initializer then runs and clears the set built there, so the next call
     * builds it again.
     */
    private static Set<String> _TOPIC_MODIFICATION_EVENTS = null;

    private static Set<String> getTopicModificationEvents() {
        if (_TOPIC_MODIFICATION_EVENTS == null) {
            _TOPIC_MODIFICATION_EVENTS = new HashSet<>(Arrays.asList("markerRefAdd", //$NON-NLS-1$
                    "markerRefRemove", "name", //$NON-NLS-1$ //$NON-NLS-2$
                    "titleText", "topicHyperlink", //$NON-NLS-1$ //$NON-NLS-2$
                    "topicNotes", "topicRemove")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return _TOPIC_MODIFICATION_EVENTS;
    }

    public ITag toTag(final IMarker m) {
        return new TagImpl(m);
    }

}
