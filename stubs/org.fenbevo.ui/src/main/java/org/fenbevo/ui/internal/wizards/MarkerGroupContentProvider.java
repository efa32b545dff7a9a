// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.mindmap.IResourceManager;

public class MarkerGroupContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof IResourceManager) {
            IResourceManager rm = (IResourceManager) inputElement;
            List<Object> groups = new ArrayList<Object>();
            groups.addAll(rm.getSystemMarkerSheet().getMarkerGroups());
            groups.addAll(rm.getUserMarkerSheet().getMarkerGroups());
            return groups.toArray();
        }
        if (inputElement instanceof IMarkerSheet)
            return ((IMarkerSheet) inputElement).getMarkerGroups().toArray();
        if (inputElement instanceof IMarkerGroup)
            return ((IMarkerGroup) inputElement).getMarkers().toArray();
        return new Object[0];
    }
}
