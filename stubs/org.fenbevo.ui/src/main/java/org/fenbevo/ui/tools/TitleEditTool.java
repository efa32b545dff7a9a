// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.tools;

import org.fenbevo.gef.GEF;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.event.KeyEvent;
import org.fenbevo.gef.part.IGraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tool.AbstractTool;

/**
 * The edit tool: an "edit" request starts editing the title of its primary
 * target; while editing, the keys finish or cancel it. Subclasses make the
 * editor and save the text.
 */
public abstract class TitleEditTool extends AbstractTool {

    private IPart source;

    public IPart getSource() {
        return source;
    }

    protected void internalHandleRequest(Request request) {
        if (GEF.REQ_EDIT.equals(request.getType()))
            handleEditRequest(request);
        else
            super.internalHandleRequest(request);
    }

    protected void handleEditRequest(Request request) {
        IPart target = request.getPrimaryTarget();
        if (target instanceof IGraphicalEditPart
                && canEdit((IGraphicalEditPart) target)) {
            source = target;
            if (startEditing((IGraphicalEditPart) target))
                return;
        }
        source = null;
        getDomain().setActiveTool(null);
    }

    public boolean keyDown(KeyEvent ke, IViewer viewer) {
        if (source == null)
            return false;
        if (shouldFinish(ke))
            finishEditing();
        else if (shouldCancel(ke))
            cancelEditing();
        else
            return handleKeyDown(ke);
        return true;
    }

    protected abstract boolean canEdit(IGraphicalEditPart source);

    protected abstract boolean startEditing(IGraphicalEditPart source);

    protected abstract boolean shouldFinish(KeyEvent e);

    protected abstract boolean shouldCancel(KeyEvent e);

    protected abstract boolean handleKeyDown(KeyEvent e);

    protected void finishEditing() {
        source = null;
        getDomain().setActiveTool(null);
    }

    protected void cancelEditing() {
        source = null;
        getDomain().setActiveTool(null);
    }
}
