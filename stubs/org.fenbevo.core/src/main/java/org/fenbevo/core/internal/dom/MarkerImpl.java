// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MarkerImpl implements IMarker {

    final Element element;

    private final MarkerSheetImpl sheet;

    MarkerImpl(Element element, MarkerSheetImpl sheet) {
        this.element = element;
        this.sheet = sheet;
    }

    public String getId() {
        return element.getAttribute("id"); //$NON-NLS-1$
    }

    public String getName() {
        return element.getAttribute("name"); //$NON-NLS-1$
    }

    public void setName(String name) {
        element.setAttribute("name", name); //$NON-NLS-1$
    }

    public IMarkerGroup getParent() {
        Node parent = element.getParentNode();
        return parent instanceof Element ? sheet.wrapGroup((Element) parent) : null;
    }

    public IMarkerResource getResource() {
        return sheet.resourceProvider == null ? null : sheet.resourceProvider.getMarkerResource(this);
    }

    public String getResourcePath() {
        return element.getAttribute("resource"); //$NON-NLS-1$
    }

    public Object getAdapter(Class adapter) {
        return adapter == Element.class ? element : null;
    }

    @Override
    public String toString() {
        return "Marker " + getId(); //$NON-NLS-1$
    }
}
