// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerResource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MarkerImpl extends MarkerElementImpl implements IMarker {

    MarkerImpl(Element element, MarkerSheetImpl sheet) {
        super(element, sheet);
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
