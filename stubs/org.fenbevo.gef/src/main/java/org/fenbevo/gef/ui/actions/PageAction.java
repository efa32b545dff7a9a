// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.actions;

import org.eclipse.jface.action.Action;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;

/** An action working on one editor page. */
public abstract class PageAction extends Action {

    private final IGraphicalEditorPage page;

    public PageAction(String id, IGraphicalEditorPage page) {
        setId(id);
        this.page = page;
    }

    protected IGraphicalEditorPage getPage() {
        return page;
    }
}
