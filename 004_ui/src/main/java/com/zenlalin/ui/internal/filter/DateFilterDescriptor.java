/*
 * Filters a topic tree by task due date. The descriptor saves an integer date selection as the
 * value attribute of a date element, and it creates a viewer filter that keeps topics whose
 * incomplete task is due before a cutoff computed from that selection. The filter's filterImpl can
 * first gather the root's matching children under one scheduled group node; otherwise it sends
 * each element through filter, which checks a topic's children before the topic itself. Flat mode
 * lifts passing descendants up to the current level in place of their ancestors, and it is forced
 * off for mind map viewers.
 */
package com.zenlalin.ui.internal.filter;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.internal.IFilterDescriptor;
import com.zenlalin.ui.internal.PrefMessages;
import com.zenlalin.ui.internal.SeparatorImpl;
import com.zenlalin.ui.internal.SeparatorTreePart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.util.DOMUtils;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.PartEvent;
import org.fenbevo.ui.internal.mindmap.MindMapViewer;
import org.fenbevo.ui.internal.mindmap.ViewerModel;

public class DateFilterDescriptor implements IFilterDescriptor {

    public static final String SCHEDULED_LABEL = PrefMessages.DateFilterDescriptor_Scheduled;

    /**
     * Zero means no date criterion, and values 1 to 8 choose a cutoff in filter. Any other value
     * throws UnsupportedOperationException once a topic with an incomplete task that has a due
     * date reaches the switch.
     */
    public int dateSelection = 0;

    /**
     * Only a request; the filter uses realFlatMode, which ignores this flag for mind map viewers.
     */
    public boolean flatMode = false;

    /**
     * When true in a non-mind-map viewer, the root's passing children are shown under one
     * separator labelled SCHEDULED_LABEL.
     */
    public boolean generateGroupNodes = false;

    private static final Object[] EMPTY_RESULT = {};

    @Override
    public ViewerFilter createFilter() {
        return new DateFilter();
    }

    @Override
    public void load(Node source) throws IOException {
        Element dateElement = DOMUtils.getFirstChildElementByTag(source, "date"); //$NON-NLS-1$
        try {
            // A value that is not an integer is logged, and dateSelection keeps its previous
            // value.
            dateSelection = Integer.parseInt(dateElement.getAttribute("value")); //$NON-NLS-1$
        } catch (NumberFormatException e) {
            Core.getLogger().log(e);
        }
    }

    @Override
    public void save(Node target, Document ownerDocument) throws IOException {
        // Writes the single child element that load reads back; flatMode and generateGroupNodes
        // are not saved.
        Element dateElem = ownerDocument.createElement("date"); //$NON-NLS-1$
        dateElem.setAttribute("value", Integer.toString(dateSelection)); //$NON-NLS-1$
        target.appendChild(dateElem);
    }

    @Override
    public String getId() {
        return "com.zenlalin.ui.filters.date"; //$NON-NLS-1$
    }

    /**
     * Topics without a task, or whose task is complete, yield null, so they never pass a date
     * criterion on their own.
     */
    static Date getDueDate(ITopic topic) {
        ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
        if (task != null && !task.isComplete()) {
            return task.getDate(DateKind.Due);
        }
        return null;
    }

    private final class DateFilter extends ExceptionsSupportingFilter
            implements IPartListener {

        /**
         * Re-entrancy guard: processSeparators calls the inherited three-argument filter, which
         * calls filterImpl and so processSeparators again; the flag makes those nested passes skip
         * grouping.
         */
        private boolean separatorsProcessing;
        private boolean realFlatMode;

        public DateFilter() {
        }

        protected Object[] filterImpl(Viewer viewer, Object parentElement,
                                      final Object[] elements) {
            //flat mode does not work in map editor
            realFlatMode = viewer instanceof MindMapViewer ? false : flatMode;
            // A null result means no grouping applied, so elements are filtered one by one.
            final Object[] separatedResult = processSeparators(parentElement,
                    elements, viewer);
            if (separatedResult != null) {
                return separatedResult;
            }
            final List<Object> result = new ArrayList<Object>(elements.length);
            for (Object e : elements) {
                // since this method is invoked for every element independently
                // of the other elements, we apply Filter method on a single element
                result.addAll(Arrays.asList(filter(viewer, e)));
            }
            return result.toArray();
        }

        /**
         * Gets the real ITopic model for all objects including {@link
         * SeparatorTreePart}.
         *
         * @param object An object corresponding to a single topic or a
         *               SeparatorTreePart.
         * @return ITopic or SeparatorImpl
         */
        private Object getRealModel(final Object object) {
            if (object instanceof IPart) {
                return ((IPart) object).getModel();
            }
            return object;
        }

        private Object[] filter(Viewer viewer, Object e) {
            Object realModel = e;
            if (e instanceof ViewerModel) {
                // OK - this from map editor
                realModel = ((ViewerModel) e).getRealModel();
            }
            if (realModel instanceof ITopic) {
                final ITopic topic = (ITopic) realModel;
                // With no criterion in normal mode, every topic passes as is and its children are
                // not visited.
                if (dateSelection == 0 && !realFlatMode) {
                    return new Object[]{e};
                }
                final Collection<Object> filtered = new ArrayList<Object>();
                final List<ITopic> children = topic.getAllChildren();
                if (!children.isEmpty()) {
                    for (ITopic child : children) {
                        // This goes through the inherited three-argument filter, so filter
                        // exceptions and filterImpl apply again at every level of the tree.
                        final Object[] childFiltered = filter(viewer, topic,
                                new Object[]{child});
                        if (childFiltered.length > 0) {
                            if (realFlatMode) {
                                filtered.addAll(Arrays.asList(childFiltered));
                            } else {
                                // in normal mode keeps the whole node when at
                                // least one child passes the filter
                                return new Object[]{e};
                            }
                        }
                    }
                }
                // Reached with zero only in flat mode: a leaf returns itself, and a topic with
                // descendants is replaced by them, so root A with leaf children B and C yields B
                // and C without A.
                if (dateSelection == 0) {
                    //no date criteria
                    return filtered.isEmpty() ? new Object[]{e}
                            : filtered.toArray();
                }
                final Date scheduledDate = getDueDate(topic);
                if (scheduledDate == null) {
                    //this topic has no due date: drop it, keeping only the
                    //collected children in flat mode
                    return realFlatMode ? filtered.toArray() : EMPTY_RESULT;
                }
                // The cutoff starts from now, moves forward, and snaps to the start of that period
                // with the time zeroed below; past due dates always fall before it. On 15 March,
                // case 5 gives 1 April at 00:00:00, and case 1 gives tomorrow at 00:00:00, so only
                // tasks due by the end of today pass.
                final Calendar calendar = Calendar.getInstance();
                switch (dateSelection) {
                    case 1: {// DATE_WITHIN_1_DAY
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        break;
                    }
                    case 2: {// DATE_WITHIN_2_DAYS
                        calendar.add(Calendar.DAY_OF_MONTH, 2);
                        break;
                    }
                    case 3: {// DATE_WITHIN_THIS_WEEK
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        // Adding a week and then setting the first day of the week gives the start
                        // of next week; with a Sunday-first locale, a Wednesday becomes the coming
                        // Sunday.
                        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                        break;
                    }
                    case 4: {// DATE_WITHIN_2_WEEKS
                        calendar.add(Calendar.WEEK_OF_YEAR, 2);
                        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                        break;
                    }
                    case 5: {// DATE_WITHIN_THIS_MONTH
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    }
                    case 6: {// DATE_WITHIN_2_MONTHS
                        calendar.add(Calendar.MONTH, 2);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    }
                    case 7: {// DATE_WITHIN_THIS_YEAR
                        calendar.add(Calendar.YEAR, 1);
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    }
                    case 8: {// DATE_WITHIN_2_YEARS
                        calendar.add(Calendar.YEAR, 2);
                        calendar.set(Calendar.MONTH, Calendar.JANUARY);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    }
                    default: {
                        throw new UnsupportedOperationException();
                    }
                }
                //this is just to normalize time to 00:00:00 on a specified day
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // The comparison is strict, so a due date exactly at the cutoff fails. In flat
                // mode the topic is added after any descendants that passed.
                if (scheduledDate.before(calendar.getTime())) {
                    filtered.add(e);
                    return filtered.toArray();
                } else {
                    // In normal mode this is reached only when no child passed, since a passing
                    // child returns earlier.
                    return realFlatMode ? filtered.toArray() : EMPTY_RESULT;
                }
            }
            // Objects other than topics, such as separator models, pass unchanged.
            return new Object[]{e};
        }

        protected boolean selectImpl(Viewer viewer, Object parentElement,
                                     Object element) {
            // All pruning happens in filterImpl, so per-element selection accepts everything.
            return true;
        }

        @Override
        public void childAdded(PartEvent e) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void childRemoving(PartEvent e) {
            throw new UnsupportedOperationException();
        }

        private Object[] processSeparators(Object parentElement,
                                           final Object[] elements, Viewer viewer) {
            // Grouping runs only when enabled, outside a nested pass, and never in the mind map
            // editor.
            if (!generateGroupNodes || separatorsProcessing
                    || viewer instanceof MindMapViewer) {
                return null;
            }
            separatorsProcessing = true;
            try {
                if (parentElement instanceof IPart) {
                    // Walks up the parent chain; under any separator other than the scheduled one,
                    // nothing is shown, but inside the scheduled group filtering continues.
                    for (IPart part = (IPart) parentElement; part != null; part = part
                            .getParent()) {
                        if (part instanceof SeparatorTreePart
                                && !SCHEDULED_LABEL
                                .equals(((SeparatorImpl) part.getModel())
                                        .getText())) {
                            //inside another group node, nothing to show
                            //under it
                            return new Object[0];
                        }
                    }
                    parentElement = getRealModel(parentElement);
                }
                // At the root only, the children are filtered with a null parent and wrapped in
                // one separator. If none pass, null sends the caller to plain per-element
                // filtering.
                if (parentElement instanceof ITopic && ((ITopic) parentElement).isRoot()) {
                    //this code does not run for the mindmap editor
                    final Object[] filtered = filter(viewer, (Object) null, elements);
                    if (filtered.length > 0) {
                        return new Object[]{new SeparatorImpl(SCHEDULED_LABEL,
                                filtered)};
                    }
                }
                return null;
            } finally {
                // Resets the guard even when filtering throws, for example on an unsupported date
                // selection, so later passes can group again.
                separatorsProcessing = false;
            }
        }
    }
}
