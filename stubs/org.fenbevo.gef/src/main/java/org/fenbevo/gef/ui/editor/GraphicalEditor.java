// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.part.MultiPageEditorPart;

/** A multi-page editor whose pages are made by the subclass, one per page input. */
public abstract class GraphicalEditor extends MultiPageEditorPart implements
        IGraphicalEditor {

    private final List<IGraphicalEditorPage> pages = new ArrayList<IGraphicalEditorPage>();

    protected abstract Object[] getPageInputs();

    protected abstract IGraphicalEditorPage createEditorPage(int index,
            Object pageInput);

    protected void createPages() {
        Object[] inputs = getPageInputs();
        for (int i = 0; i < inputs.length; i++) {
            IGraphicalEditorPage page = createEditorPage(i, inputs[i]);
            pages.add(page);
            page.init(this, inputs[i]);
            page.createControl(getContainer());
            addPage(page.getControl());
        }
    }

    public IGraphicalEditorPage[] getPages() {
        return pages.toArray(new IGraphicalEditorPage[pages.size()]);
    }

    public int getPageCount() {
        return super.getPageCount();
    }

    public IGraphicalEditorPage getActivePageInstance() {
        int index = getActivePage();
        return index < 0 || index >= pages.size() ? null : pages.get(index);
    }

    public Object getSelectedPage() {
        return getActivePageInstance();
    }

    /** Disposes the pages and makes them again from the current page inputs. */
    public void rebuildPages() {
        int active = Math.max(getActivePage(), 0);
        for (int i = getPageCount() - 1; i >= 0; i--)
            removePage(i);
        for (IGraphicalEditorPage page : pages)
            page.dispose();
        pages.clear();
        createPages();
        if (getPageCount() > 0)
            setActivePage(Math.min(active, getPageCount() - 1));
    }

    public void dispose() {
        for (IGraphicalEditorPage page : pages)
            page.dispose();
        pages.clear();
        super.dispose();
    }
}
