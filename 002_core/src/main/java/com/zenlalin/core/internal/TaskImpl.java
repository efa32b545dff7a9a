/*
 * Presents a topic and its extension element as a task. Dates and recurrence are kept as text
 * children of the extension content, and each child is looked up by name. Type, context and done
 * state come from the marker references on the topic, and for type and context also from its
 * ancestors. Marker edits run on the SWT UI thread through syncExec. Mutators end in setDirty,
 * which registers a one-shot pre-save listener on the workbook. getDueDatesIterator combines the
 * due or start date, the recurrence and the end date. getDate and setComplete build on that
 * iterator.
 */
package com.zenlalin.core.internal;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.DatesIterator;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.UTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.Core;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.ITopicExtension;
import org.fenbevo.core.ITopicExtensionElement;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventSource2;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerRef;

public final class TaskImpl implements ITask {

    private static final String RECURRENCE_DURATION = "recurrence-duration"; //$NON-NLS-1$
    private static final String RECURRENCE_TYPE = "recurrence-type"; //$NON-NLS-1$
    private static final String RECURRENCE_DAYS_OF_WEEK = "recurrence-daysofweek"; //$NON-NLS-1$

    private static final String _CONTEXT_GROUP_ID = "contextMarkers";

    /**
     * Each DateKind here maps to the name of its child element. A kind missing from this map gives
     * a null name to getDateElement.
     */
    private static final Map<DateKind, String> _KIND2ELEMENT =
            new HashMap<DateKind, String>();
    static {
        _KIND2ELEMENT.put(DateKind.Creation, "creation-date"); //$NON-NLS-1$
        _KIND2ELEMENT.put(DateKind.Start, "start-date"); //$NON-NLS-1$
        _KIND2ELEMENT.put(DateKind.End, "end-date"); //$NON-NLS-1$
        _KIND2ELEMENT.put(DateKind.Due, "due-date"); //$NON-NLS-1$
        _KIND2ELEMENT.put(DateKind.Modification, "modification-date"); //$NON-NLS-1$
        _KIND2ELEMENT.put(DateKind.Completion, "completion-date"); //$NON-NLS-1$
    }

    private final ITopic _topic;
    private final ITopicExtension _extension;

    public TaskImpl(final ITopic topic, final ITopicExtension extension) {
        _topic = topic;
        _extension = extension;
    }

    /**
     * Done state is read from the task-done marker through UTags, not from the completion date
     * element.
     */
    public boolean isComplete() {
        return UTags.hasInheritedMarker(getTopic(), "task-done"); //$NON-NLS-1$
    }

    /**
     * A topic is an action only if it has no child topics and neither it nor any ancestor carries
     * a type marker.
     */
    public boolean isAction() {
        if (hasSubTopics())
            return false;

        if (getTypeMarker() == null)
            return true;

        return false;
    }

    /**
     * Both attached and detached children count, so a topic with only detached children is still a
     * project.
     */
    private boolean hasSubTopics() {
        for (String type : new String[] { ITopic.ATTACHED, ITopic.DETACHED })
            if (_topic.hasChildren(type))
                return true;
        return false;
    }

    /**
     * Walks from this topic up to the root and returns the first type marker found, so the nearest
     * one wins.
     */
    private IMarker getTypeMarker() {
        ITopic current = _topic;
        do {
            final IMarker ret = getTypeMarker(current);
            if (ret != null)
                return ret;
            current = current.getParent();
        } while (current != null);
        return null;
    }

    /**
     * Returns the first marker in the "typeMarkers" group. References whose marker cannot be
     * resolved, or whose marker has no group, are skipped.
     */
    private IMarker getTypeMarker(ITopic topic) {
        for (final IMarkerRef aMarkerRef : topic.getMarkerRefs()) {
            final IMarker mkr = aMarkerRef.getMarker();
            if (mkr != null) {
                final IMarkerGroup parent = mkr.getParent();
                if (mkr != null && parent != null) {
                    if ("typeMarkers".equals(parent.getId())) { //$NON-NLS-1$
                        return mkr;
                    }
                }
            }
        }
        return null;
    }

    public boolean isProject() {
        return hasSubTopics();
    }

    public void setAction() {
        //Action is default, nothing needs to be done
    }

    /**
     * Fallbacks apply only when the element is absent. An unset Start returns the stored Due. An
     * unset Due returns the first date of the due iterator, then the stored Start. No recursion
     * loop is possible: the iterator reads Due and Start through getSimpleDate, and End has no
     * fallback here.
     */
    public Date getDate(DateKind kind) {
        Date ret = getSimpleDate(kind);
        if (ret == null) {
            switch (kind) {
                case Start:
                    // We want due date if no start set
                    return getSimpleDate(DateKind.Due);
                case Due:
                    final DatesIterator it = getDueDatesIterator();
                    if (it.hasNext())
                        return it.next();
                    return getSimpleDate(DateKind.Start);
                default:
            }
        }
        return ret;
    }

    /**
     * The first matching child's text is parsed as epoch milliseconds. A missing element or null
     * text returns null. Non-numeric text throws NumberFormatException.
     */
    public Date getSimpleDate(DateKind kind) {
        final ITopicExtensionElement elem =
                getDateElement(_KIND2ELEMENT.get(kind));
        if (elem == null)
            return null;

        final String txt = elem.getTextContent();
        if (txt == null)
            return null;

        return new Date(Long.parseLong(txt));
    }

    /**
     * Only the first child with the given name is used; later duplicates are ignored.
     */
    private ITopicExtensionElement getDateElement(final String elemName) {
        final List children = _extension.getContent()
                        .getChildren(elemName);
        if (children.isEmpty())
            return null;

        return (ITopicExtensionElement) children.get(0);
    }

    /**
     * An unchanged value returns early, so no modification stamp or dirty mark is made. A null
     * date deletes the element.
     */
    public void setDate(DateKind kind, Date date) {
        if (equals(date, getSimpleDate(kind)))
            return;

        String elem = _KIND2ELEMENT.get(kind);
        if (date == null) {
            _extension.getContent().deleteChildren(elem);
        } else {
            setElementContent(elem, Long.toString(date.getTime()));
        }

        // Any other kind also stamps Modification with the current time. That inner call stops
        // here, because its kind is Modification. Setting Due therefore writes two elements and
        // calls setDirty twice.
        if (DateKind.Modification != kind) {
            setDate(DateKind.Modification, new Date(System.currentTimeMillis()));
        }

        setDirty();
    }

    private boolean equals(Date date1, Date date2) {
        if (date1 == null)
            return date2 == null;

        return date1.equals(date2);
    }

    /**
     * A missing or empty type element means no recurrence. An unknown type name makes valueOf
     * throw IllegalArgumentException.
     */
    public Recurrence getRecurrence() {
        final ITopicExtensionElement content = _extension.getContent();

        final List typeChildren =
                content.getChildren(RECURRENCE_TYPE);
        if (typeChildren.isEmpty())
            return null;

        final String typeTxt =
                ((ITopicExtensionElement) typeChildren.get(0)).getTextContent();
        if (typeTxt == null || typeTxt.length() == 0)
            return null;

        final Recurrence.Type type = Recurrence.Type.valueOf(typeTxt);

        try {
            // Duration defaults to 1. Parse failures or null text are logged by the inner catch
            // and leave it at 1.
            int duration = 1;
            final List durationChildren =
                    content.getChildren(RECURRENCE_DURATION);
            if (!durationChildren.isEmpty()) {
                try {
                    final String durationTxt = ((ITopicExtensionElement) durationChildren
                            .get(0)).getTextContent();
                    if (durationTxt.length() != 0)
                        duration = Integer.parseInt(durationTxt);
                } catch (final Exception e) {
                    Core.getLogger().log(e);
                }
            }

            // Weekly recurrences also need the days element; without it the result is null.
            if (Recurrence.Type.WEEKLY == type) {
                final List daysChildren =
                        content.getChildren(RECURRENCE_DAYS_OF_WEEK);
                if (daysChildren.isEmpty())
                    return null;

                final String daysTxt = ((ITopicExtensionElement) daysChildren
                        .get(0)).getTextContent();
                if (daysTxt == null || daysTxt.length() == 0)
                    return null;

                final List<Recurrence.DayOfWeek> days =
                        new ArrayList<Recurrence.DayOfWeek>();
                // The days text is what setRecurrence writes with Arrays.toString, a bracketed
                // comma list. Brackets, commas and spaces are all treated as delimiters, so only
                // the day names remain.
                final StringTokenizer st =
                        new StringTokenizer(daysTxt, "[], ");
                while (st.hasMoreElements()) {
                    days.add(Recurrence.DayOfWeek.valueOf(st.nextToken()));
                }

                return new Recurrence(duration,
                        days.toArray(new Recurrence.DayOfWeek[days.size()]));
            } else {
                return new Recurrence(type, duration);
            }
        } catch (final NumberFormatException nfe) {
            Core.getLogger().log(nfe);
            return null;
        }
    }

    /**
     * A null recurrence deletes all three elements. Otherwise all three are written, including
     * days for non-weekly types, which getRecurrence ignores. The modification date is not
     * touched.
     */
    public void setRecurrence(Recurrence r) {
        if (r == null) {
            final ITopicExtensionElement content = _extension.getContent();
            content.deleteChildren(RECURRENCE_TYPE);
            content.deleteChildren(RECURRENCE_DURATION);
            content.deleteChildren(RECURRENCE_DAYS_OF_WEEK);
        } else {
            setElementContent(RECURRENCE_TYPE, r.getType().toString());
            setElementContent(RECURRENCE_DURATION,
                    Integer.toString(r.getDuration()));
            setElementContent(RECURRENCE_DAYS_OF_WEEK,
                    Arrays.toString(r.getDaysOfWeek()));
        }
        setDirty();
    }

    /**
     * Like getTypeMarker, this searches upward and returns the nearest marker in the context
     * group.
     */
    public IMarker getContext() {
        ITopic current = _topic;
        do {
            final IMarker ret = getContext(current);
            if (ret != null)
                return ret;
            current = current.getParent();
        } while (current != null);
        return null;
    }

    private static IMarker getContext(ITopic topic) {
        for (final IMarkerRef aMarkerRef : topic.getMarkerRefs()) {
            final IMarker mkr = aMarkerRef.getMarker();
            if (mkr != null && mkr.getParent() != null
                    && _CONTEXT_GROUP_ID.equals(mkr.getParent().getId()))
                return mkr;
        }
        return null;
    }

    /**
     * Marker changes run synchronously on the UI thread. A null context removes context markers
     * from this topic only, not from ancestors.
     */
    public void setContext(final IMarker context) {
        getDisplay().syncExec(new Runnable() {
            public void run() {
                if (context != null) {
                    _topic.addMarker(context.getId());
                } else {
                    removeContext();
                }
            }
        });
        setDirty();
    }

    /**
     * If HTML notes exist, the text also goes into a span there. Plain notes are always written
     * and are created when absent. Afterwards the modification date is stamped.
     */
    public void setComment(String comment) {
        final INotes notes = _topic.getNotes();
        final IHtmlNotesContent html =
                (IHtmlNotesContent) notes.getContent(INotes.HTML);
        if (html != null) {
            html.createTextSpan(comment);
        }
        IPlainNotesContent pl =
                (IPlainNotesContent) notes.getContent(INotes.PLAIN);
        if (pl == null) {
            pl = (IPlainNotesContent) _topic.getOwnedWorkbook()
                    .createNotesContent(INotes.PLAIN);
            notes.setContent(INotes.PLAIN, pl);
        }
        pl.setTextContent(comment);

        modified();
        setDirty();
    }

    private void modified() {
        setDate(DateKind.Modification, new Date());
    }

    public ITopic getTopic() {
        return _topic;
    }

    /**
     * Runs only for workbooks that are ICoreEventSource2. The registered listener is the NULL
     * listener, so the effect comes from the one-shot registration itself, made on the UI thread.
     */
    private void setDirty() {
        final IWorkbook workbook = _topic.getOwnedWorkbook();
        if (workbook instanceof ICoreEventSource2) {
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    ((ICoreEventSource2) workbook).registerOnceCoreEventListener(
                            "workbookPreSaveOnce", //$NON-NLS-1$
                            ICoreEventListener.NULL);
                }
            });
        }
    }

    /**
     * Only the plain notes form the result, and the HTML content is not consulted. A topic with no
     * plain notes gives an empty string rather than null.
     */
    public String getComment() {
        final INotes notes = _topic.getNotes();
        final IHtmlNotesContent html =
                (IHtmlNotesContent) notes.getContent(INotes.HTML);
        // TODO what we do with html if it exist?

        final IPlainNotesContent note =
                (IPlainNotesContent) notes.getContent(INotes.PLAIN);
        if (note == null)
            return "";

        return note.getTextContent();
    }

    public String getName() {
        return _topic.getTitleText();
    }

    /**
     * Keys are marker ids and values are marker names, sorted by natural String order.
     * Unresolvable references are skipped, and a repeated id keeps the last name.
     */
    public Map<String, String> getTags() {
        final Collection<IMarkerRef> refs = _topic.getMarkerRefs();
        final Map<String, String> ret =
                new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });

        for (IMarkerRef ref : refs) {
            final IMarker m = ref.getMarker();
            if (m != null) {
                ret.put(ref.getMarkerId(), m.getName());
            }
        }
        return ret;
    }

    /**
     * Completing a task first consumes the iterator's first date. Only if a further date exists,
     * and getNextAfterToday is non-null, does the task roll forward. Due moves to that date,
     * Completion is cleared and task-done is removed. The method then returns without setting a
     * completion date.
     */
    public void setComplete(final boolean complete) {
        if (complete) {
            // A recurring task moves on to its next due date after today
            // instead of being marked as done
            final DatesIterator dueIt = getDueDatesIterator();
            if (dueIt.hasNext()) {
                dueIt.next();
                if (dueIt.hasNext()) {
                    final Date nextAfterToday =
                            dueIt.getNextAfterToday();
                    if (nextAfterToday != null) {
                        setDate(DateKind.Due, nextAfterToday);
                        setDate(DateKind.Completion, null);
                        getDisplay().syncExec(new Runnable() {
                            public void run() {
                                _topic.removeMarker("task-done"); //$NON-NLS-1$
                            }
                        });
                        return;
                    }
                }
            }
        }

        // Completion records the current time, or is cleared on uncomplete.
        setDate(DateKind.Completion, complete ? new Date(System
                .currentTimeMillis())
                : null);

        // The marker is toggled only when it disagrees with the requested state, which avoids a
        // redundant UI-thread call and dirty mark.
        if (complete != _topic.hasMarker("task-done")) { //$NON-NLS-1$
            getDisplay().syncExec(new Runnable() {
                public void run() {
                    if (complete)
                        _topic.addMarker("task-done"); //$NON-NLS-1$
                    else
                        _topic.removeMarker("task-done"); //$NON-NLS-1$
                }
            });
            setDirty();
        }
    }

    /**
     * The current thread's display is preferred; otherwise the default display is used, so
     * syncExec always has a target.
     */
    private static Display getDisplay() {
        final Display d = Display.getCurrent();
        if (d != null)
            return d;
        return Display.getDefault();
    }

    /**
     * Only markers on this topic whose group is the context group are removed.
     */
    private void removeContext() {
        for (final IMarkerRef aMarkerRef : _topic.getMarkerRefs()) {
            if (aMarkerRef.getMarker() != null && aMarkerRef.getMarker().getParent() != null
                    && _CONTEXT_GROUP_ID.equals(aMarkerRef.getMarker()
                            .getParent().getId()))
                _topic.removeMarker(aMarkerRef.getMarkerId());
        }
    }

    /**
     * Reuses the first child with this name, or creates one, so repeated writes never add
     * duplicates.
     */
    private void setElementContent(String elem, String content) {
        final List elems =
                _extension.getContent().getChildren(elem);
        final ITopicExtensionElement subelem;
        if (elems.isEmpty()) {
            subelem =
                    _extension.getContent().getCreatedChild(elem);
        } else
            subelem = (ITopicExtensionElement) elems.get(0);

        subelem.setTextContent(content);
    }

    /**
     * Starts from the stored Due, falling back to the stored Start, which may be null. Calling
     * getDate for End adds no fallback, because End uses the plain stored value.
     */
    public DatesIterator getDueDatesIterator() {
        Date start = getSimpleDate(DateKind.Due);
        if (start == null)
            start = getSimpleDate(DateKind.Start);

        return new DatesIterator(start, getRecurrence(), getDate(DateKind.End));
    }

    @Override
    public String toString() {
        return "TaskImpl for: " + _topic; //$NON-NLS-1$ 
    }

    /**
     * Equality requires exactly the TaskImpl class and equal topic and extension. This matches
     * hashCode, which combines the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && TaskImpl.class.equals(o.getClass())) {
            return _topic.equals(((TaskImpl) o)._topic)
                    && _extension.equals(((TaskImpl) o)._extension);
        }
        return false;
    }

    public int hashCode() {
        return _topic.hashCode() * 31 + _extension.hashCode();
    }

    /**
     * True only when the nearest type marker in the ancestor chain has id "type-inbox".
     */
    public boolean isInbox() {
        final IMarker typeMarker = getTypeMarker();
        if (typeMarker != null) {
            return "type-inbox".equals(typeMarker.getId());
        }

        return false;
    }

}
