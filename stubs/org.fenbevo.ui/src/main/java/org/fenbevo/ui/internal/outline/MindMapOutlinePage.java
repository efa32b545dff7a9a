// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.outline;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.gef.tree.TreeRootPart;
import org.fenbevo.gef.tree.TreeViewer;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.internal.mindmap.MindMapEditDomain;
import org.fenbevo.ui.mindmap.MindMapUI;

/** The outline of a mind-map editor: a tree of the active page's sheet, following page changes. */
public class MindMapOutlinePage extends Page implements IContentOutlinePage, IPageChangedListener {

    private final IGraphicalEditor editor;

    private final int style;

    private PageBook pageBook;

    private TreeViewer treeViewer;

    public MindMapOutlinePage(IGraphicalEditor editor, int style) {
        this.editor = editor;
        this.style = style;
    }

    public void createControl(Composite parent) {
        pageBook = createPageBook(parent);
        treeViewer = createEditorTreeViewer();
        treeViewer.setEditDomain(createEmptyDomain());
        configureTreeViewer(treeViewer);
        Control control = treeViewer.createControl(pageBook, style);
        hookViewerControl(treeViewer, control);
        pageBook.showPage(control);
        updateInput();
        initializeToolbar();
        hookEditor(editor);
    }

    protected PageBook createPageBook(Composite parent) {
        return new PageBook(parent, SWT.NONE);
    }

    protected TreeViewer createEditorTreeViewer() {
        TreeViewer viewer = new MindMapTreeViewer();
        viewer.setPartFactory(MindMapUI.getMindMapTreePartFactory());
        viewer.setRootPart(new TreeRootPart());
        return viewer;
    }

    protected EditDomain createEmptyDomain() {
        return new MindMapEditDomain();
    }

    protected void configureTreeViewer(ITreeViewer viewer) {
    }

    protected void hookViewerControl(IViewer viewer, Control control) {
    }

    /** The input of the tree: the active page's viewer input. */
    protected Object createEditorTreeViewerInput(IGraphicalEditor editor) {
        IGraphicalEditorPage page = editor.getActivePageInstance();
        return page == null ? null : page.getViewer().getInput();
    }

    protected void initializeToolbar() {
    }

    protected void hookEditor(IGraphicalEditor editor) {
        editor.addPageChangedListener(this);
    }

    public void pageChanged(PageChangedEvent event) {
        if (treeViewer != null && treeViewer.getControl() != null && !treeViewer.getControl().isDisposed())
            updateInput();
    }

    /** Shows the editor's input for the tree, if it gives one and it is another. */
    private void updateInput() {
        Object input = createEditorTreeViewerInput(editor);
        if (input != null && !input.equals(treeViewer.getInput()))
            treeViewer.setInput(input);
    }

    public Control getControl() {
        return pageBook;
    }

    public void setFocus() {
        treeViewer.getControl().setFocus();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        treeViewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        treeViewer.removeSelectionChangedListener(listener);
    }

    public ISelection getSelection() {
        return treeViewer.getSelection();
    }

    public void setSelection(ISelection selection) {
        treeViewer.setSelection(selection, true);
    }

    public void dispose() {
        editor.removePageChangedListener(this);
        super.dispose();
    }
}
