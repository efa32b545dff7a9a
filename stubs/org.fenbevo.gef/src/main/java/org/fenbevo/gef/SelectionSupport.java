// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.fenbevo.gef.part.IPart;

/** The selected parts of a viewer; changes are reported to its listeners. */
public class SelectionSupport implements ISelectionSupport {

    private final AbstractViewer viewer;

    private List<IPart> selection = new ArrayList<IPart>();

    public SelectionSupport(AbstractViewer viewer) {
        this.viewer = viewer;
    }

    public List<IPart> getPartSelection() {
        return new ArrayList<IPart>(selection);
    }

    public ISelection getModelSelection() {
        List<Object> models = new ArrayList<Object>(selection.size());
        for (IPart part : selection)
            models.add(part.getModel());
        return new StructuredSelection(models);
    }

    public void setSelection(ISelection newSelection, boolean reveal) {
        List<IPart> parts = new ArrayList<IPart>();
        if (newSelection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) newSelection).toList()) {
                IPart part = viewer.findPart(element);
                if (part != null)
                    parts.add(part);
            }
        }
        if (internalSelectAll(parts))
            partSelectionChanged(parts, reveal);
    }

    @SuppressWarnings("unchecked")
    protected boolean internalSelectAll(List<?> toSelect) {
        if (selection.equals(toSelect))
            return false;
        selection = new ArrayList<IPart>((List<IPart>) toSelect);
        return true;
    }

    protected void partSelectionChanged(List<? extends IPart> selected,
            boolean reveal) {
        if (reveal && !selected.isEmpty())
            viewer.setFocused(selected.get(0));
        viewer.selectionChanged();
    }
}
