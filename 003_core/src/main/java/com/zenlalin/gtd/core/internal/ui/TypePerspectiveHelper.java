/*
 * Base of the perspectives bound to one type marker. The predefined list hides topics that have
 * any other type marker or none. A drop replaces the dropped topics' type marker with this one,
 * and a new topic receives it.
 */
package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.internal.filter.MarkersFilterDescriptor.MarkersFilterElement;

import java.util.List;
import java.util.Set;

import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.part.IPart;

/**
 * A perspective showing the tasks of one type marker (Inbox, Waiting For,
 * Someday, Reference): dropped and new topics get that marker.
 */
abstract class TypePerspectiveHelper extends PerspectiveHelper {

    private final String typeMarker;

    private final String listName;

    TypePerspectiveHelper(String id, int order, String image, String typeMarker,
            String listName) {
        super(id, order, image);
        this.typeMarker = typeMarker;
        this.listName = listName;
    }

    public FilterGroupDescriptor getPredefinedFilters() {
        FilterGroupDescriptor filters = new FilterGroupDescriptor(getId(), listName);
        Set<MarkersFilterElement> disabled = filters.getFirst().disabledFilters;
        disableTypeMarkers(disabled, typeMarker);
        // topics without a type marker are hidden too
        disabled.add(new MarkersFilterElement("", TYPE_GROUP)); //$NON-NLS-1$
        return filters;
    }

    @Override
    public void handleDrop(EditDomain editDomain, List<IPart> sources) {
        // Deletes before adding, so each topic ends with only this type marker; topics that
        // already carry it get no add request.
        removeTypeMarkers(editDomain, sources, typeMarker);
        sendMarkerRequest(editDomain, sources, "add marker", typeMarker, false); //$NON-NLS-1$
    }

    @Override
    public void handleTopicAdd(ITopic topic) {
        // Topics that already carry the marker are left unchanged.
        if (!topic.hasMarker(typeMarker)) {
            topic.addMarker(typeMarker);
        }
    }

    @Override
    public boolean shouldIgnoreMarker(IMarker marker) {
        // Only this perspective's own type marker is ignored; other markers, including the other
        // type markers, are not.
        return typeMarker.equals(marker.getId());
    }

}
