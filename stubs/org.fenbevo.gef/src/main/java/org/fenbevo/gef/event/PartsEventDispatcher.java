// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.event;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.GEF;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IGraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tool.ITool;

/**
 * Takes a viewer control's SWT events: keys and mouse presses go to the edit
 * domain's active tool; with none, Enter or a double click edits a part. It
 * also drags the selected parts' models and is the control's drop target.
 */
public class PartsEventDispatcher {

    private final IViewer viewer;

    private Control control;

    private DragSource dragSource;

    private DropTarget dropTarget;

    public PartsEventDispatcher(IViewer viewer) {
        this.viewer = viewer;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    /** Makes the control a drag source and drop target of the viewer's transfers. */
    public void activate() {
        if (control == null || viewer.getDndSupport() == null
                || dragSource != null)
            return;
        Transfer[] transfers = viewer.getDndSupport().getTransfers();
        dragSource = new DragSource(control, DND.DROP_MOVE | DND.DROP_COPY);
        dragSource.setTransfer(transfers);
        dragSource.addDragListener(new DragSourceAdapter() {
            public void dragStart(DragSourceEvent event) {
                event.doit = !viewer.getSelectionSupport().getPartSelection()
                        .isEmpty();
            }

            public void dragSetData(DragSourceEvent event) {
                List<Object> models = new ArrayList<Object>();
                for (IPart part : viewer.getSelectionSupport()
                        .getPartSelection())
                    models.add(part.getModel());
                event.data = models.toArray();
            }
        });
        getDropTarget().setTransfer(transfers);
    }

    /** The control's drop target; parts are not dropped inside the viewer. */
    public DropTarget getDropTarget() {
        if (dropTarget == null && control != null) {
            dropTarget = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY);
            dropTarget.addDropListener(new DropTargetAdapter() {
                public void dragEnter(DropTargetEvent event) {
                    event.detail = DND.DROP_NONE;
                }

                public void dragOver(DropTargetEvent event) {
                    event.detail = DND.DROP_NONE;
                }
            });
        }
        return dropTarget;
    }

    private ITool getActiveTool() {
        EditDomain domain = viewer.getEditDomain();
        return domain == null ? null : domain.getActiveTool();
    }

    private void edit(IPart part) {
        EditDomain domain = viewer.getEditDomain();
        if (domain != null && part instanceof IGraphicalEditPart)
            domain.handleRequest(new Request(GEF.REQ_EDIT).setPrimaryTarget(
                    part).setViewer(viewer));
    }

    public void dispatchKeyPressed(org.eclipse.swt.events.KeyEvent e) {
        ITool tool = getActiveTool();
        if (tool != null) {
            if (tool.keyDown(new KeyEvent(e), viewer))
                e.doit = false;
        } else if (e.character == SWT.CR) {
            List<IPart> selection = viewer.getSelectionSupport()
                    .getPartSelection();
            if (!selection.isEmpty())
                edit(selection.get(0));
        }
    }

    public void dispatchKeyReleased(org.eclipse.swt.events.KeyEvent e) {
        ITool tool = getActiveTool();
        if (tool != null && tool.keyUp(new KeyEvent(e), viewer))
            e.doit = false;
    }

    public void dispatchMousePressed(MouseEvent e) {
        ITool tool = getActiveTool();
        if (tool != null)
            tool.mouseDown(e, viewer);
    }

    public void dispatchMouseDoubleClicked(MouseEvent e) {
        if (getActiveTool() == null)
            edit(viewer.findPart(e.x, e.y));
    }

    // The stand-in has no hover, wheel, focus or traversal behaviour.

    public void dispatchMouseReleased(MouseEvent e) {
    }

    public void dispatchMouseMoved(MouseEvent e) {
    }

    public void dispatchMouseEntered(MouseEvent e) {
    }

    public void dispatchMouseExited(MouseEvent e) {
    }

    public void dispatchMouseHover(MouseEvent e) {
    }

    public void dispatchMouseWheelScrolled(Event e) {
    }

    public void dispatchKeyTraversed(TraverseEvent e) {
    }

    public void dispatchFocusGained(FocusEvent e) {
    }

    public void dispatchFocusLost(FocusEvent e) {
    }
}
