package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.internal.Today;
import com.zenlalin.ui.internal.filter.DateFilterDescriptor;
import com.zenlalin.ui.internal.filter.MarkersFilterDescriptor;

import java.util.Calendar;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.part.IPart;

/**
 * Today: a flat list of the tasks due within a day (under "Scheduled") and
 * of the next actions without a due date, grouped by context. Dropped and
 * new topics become due today.
 */
public final class TodayPerspectiveHelper extends PerspectiveHelper {

    public static final TodayPerspectiveHelper INSTANCE = new TodayPerspectiveHelper();

    private TodayPerspectiveHelper() {
        super(Today.ID, 0, "today"); //$NON-NLS-1$
    }

    public FilterGroupDescriptor getPredefinedFilters() {
        FilterGroupDescriptor filters = new FilterGroupDescriptor(getId(),
                Messages.Today_List, true);
        // flat lists join the two filters with "or"
        filters.setAndFilter(false);
        MarkersFilterDescriptor markers = filters.getFirst();
        markers.generateGroupNodes = true;
        markers.dontShowFutureTasks = true;
        disableTypeMarkers(markers.disabledFilters, null);
        DateFilterDescriptor dates = filters.getSecond();
        dates.dateSelection = 1; // within a day
        dates.generateGroupNodes = true;
        return filters;
    }

    @Override
    public void handleDrop(EditDomain editDomain, List<IPart> sources) {
        for (IPart part : sources) {
            if (part.getModel() instanceof ITopic) {
                handleTopicAdd((ITopic) part.getModel());
            }
        }
    }

    @Override
    public void handleTopicAdd(ITopic topic) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        TaskManager.INSTANCE.getCreatedTaskForTopic(topic).setDate(DateKind.Due,
                today.getTime());
    }

}
