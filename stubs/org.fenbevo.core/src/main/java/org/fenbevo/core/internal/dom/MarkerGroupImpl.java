// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.List;

import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.w3c.dom.Element;

public class MarkerGroupImpl extends MarkerElementImpl implements IMarkerGroup {

    MarkerGroupImpl(Element element, MarkerSheetImpl sheet) {
        super(element, sheet);
    }

    public List<IMarker> getMarkers() {
        return DOM.wrapAll(element, "marker", sheet::wrapMarker); //$NON-NLS-1$
    }

    public void addMarker(IMarker marker) {
        element.appendChild(((MarkerImpl) marker).element);
    }

    public void removeMarker(IMarker marker) {
        Element e = ((MarkerImpl) marker).element;
        if (e.getParentNode() == element)
            element.removeChild(e);
    }

    public boolean isSingleton() {
        return Boolean.parseBoolean(element.getAttribute("singleton")); //$NON-NLS-1$
    }

    public void setSingleton(boolean singleton) {
        element.setAttribute("singleton", Boolean.toString(singleton)); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return "MarkerGroup " + getId(); //$NON-NLS-1$
    }
}
