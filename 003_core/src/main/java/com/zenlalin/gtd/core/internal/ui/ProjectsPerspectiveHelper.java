/*
 * Singleton helper for the Weekly Review perspective at order 5, whose predefined list keeps
 * project tasks only.
 */
package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.internal.WeeklyReview;

import java.util.List;

import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.part.IPart;

/**
 * The Weekly Review perspective: the projects; dropped topics lose their
 * type marker and become plain actions.
 */
public final class ProjectsPerspectiveHelper extends PerspectiveHelper {

    public static final ProjectsPerspectiveHelper INSTANCE = new ProjectsPerspectiveHelper();

    private ProjectsPerspectiveHelper() {
        super(WeeklyReview.ID, 5, "projects"); //$NON-NLS-1$
    }

    public FilterGroupDescriptor getPredefinedFilters() {
        FilterGroupDescriptor filters = new FilterGroupDescriptor(getId(),
                Messages.Projects_List);
        // Only this flag is set; the disabled markers and the date filter keep whatever a new
        // FilterGroupDescriptor starts with.
        filters.getFirst().projectsOnly = true;
        return filters;
    }

    @Override
    public void handleDrop(EditDomain editDomain, List<IPart> sources) {
        // A null exception spares no type marker, so each of the four is deleted from every
        // dropped topic that carries it.
        removeTypeMarkers(editDomain, sources, null);
    }

}
