// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.views;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.fenbevo.core.INamed;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.mindmap.MindMapUI;

/** The view org.fenbevo.ui.MarkerView: the user marker sheet's groups and their markers. */
public class MarkerView extends ViewPart {

    private TreeViewer viewer;

    public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input) {
                return ((IMarkerSheet) input).getMarkerGroups().toArray();
            }

            public Object[] getChildren(Object element) {
                return element instanceof IMarkerGroup
                        ? ((IMarkerGroup) element).getMarkers().toArray() : new Object[0];
            }

            public Object getParent(Object element) {
                return null;
            }

            public boolean hasChildren(Object element) {
                return getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((INamed) element).getName();
            }
        });
        viewer.setInput(MindMapUI.getResourceManager().getUserMarkerSheet());
        viewer.expandAll();
    }

    public void setFocus() {
        viewer.refresh();
        viewer.getControl().setFocus();
    }
}
