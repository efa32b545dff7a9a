/*
 * Base for actions that open parts of a graphical editor as new mind map editors. The constructor
 * fixes the target editor from the given page, or else from the workbench's active editor. run
 * checks that the editor, its active page and a mind map viewer are all present, then opens every
 * input that the subclass's generateEditorInputs returns. As an editor action delegate,
 * setActiveEditor retargets the editor and enables the proxy action only when isTreeViewer holds.
 */
package com.zenlalin.ui.internal.actions;

import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.gef.ui.actions.PageAction;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.mindmap.IMindMapViewer;

public abstract class OpenAsMapActionBase extends PageAction
        implements IEditorActionDelegate {

    /**
     * Target of run and getPage; set to null when setActiveEditor receives a non-graphical editor.
     */
    private IGraphicalEditor editor;

    public OpenAsMapActionBase(String id, IGraphicalEditorPage page) {
        super(id, page);
        // Without a page, the editor active at construction is used, and it changes later only
        // through setActiveEditor.
        editor = page == null
                ? (IGraphicalEditor) PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage()
                        .getActiveEditor()
                : page.getParentEditor();
    }

    @Override
    public void run() {
        // Each guard below returns silently, so the action does nothing rather than fail when no
        // suitable editor, page or viewer is present.
        IGraphicalEditor editor = getEditor();
        if (editor == null)
            return;
        IGraphicalEditorPage page = getPage();
        if (page == null)
            return;
        IGraphicalViewer viewer = page.getViewer();
        if (viewer == null || !(viewer instanceof IMindMapViewer))
            return;
        // New editors open in the workbench page that holds the current editor.
        runOnActiveViewer(viewer, editor.getEditorSite().getPage());
    }

    protected void runOnActiveViewer(IGraphicalViewer viewer,
            IWorkbenchPage page) {
        // The try wraps the whole loop, so a PartInitException on one input is logged and every
        // later input is skipped.
        try {
            for (IEditorInput input : generateEditorInputs(viewer)) {
                page.openEditor(input, "org.fenbevo.ui.MindMapEditor"); //$NON-NLS-1$
            }
        } catch (PartInitException e) {
            Core.getLogger().log(e);
        }
    }

    protected abstract Collection<IEditorInput> generateEditorInputs(
            IGraphicalViewer viewer);

    @Override
    public void run(IAction action) {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // ignore
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        if (targetEditor instanceof IGraphicalEditor) {
            editor = (IGraphicalEditor) targetEditor;
            // Enables the delegate's proxy action, not this PageAction.
            action.setEnabled(isTreeViewer(editor));
        } else {
            editor = null;
            action.setEnabled(false);
        }
    }

    protected IGraphicalEditor getEditor() {
        return editor;
    }

    protected IGraphicalEditorPage getPage() {
        // Read on each call, so it follows the editor's current active page.
        return editor == null ? null : editor.getActivePageInstance();
    }

    public static boolean isTreeViewer(IGraphicalEditor editor) {
        IGraphicalEditorPage page = editor.getActivePageInstance();
        // With no active page yet, the decision rests on the input: any input other than a
        // WorkbookPartEditorInput counts as a tree, and a workbook-part input counts only when
        // showAsTree is true.
        if (page == null) {
            IEditorInput input = editor.getEditorInput();
            return !(input instanceof WorkbookPartEditorInput)
                    || ((WorkbookPartEditorInput) input).showAsTree();
        }

        // Otherwise the active page's viewer type decides.
        IGraphicalViewer viewer = page.getViewer();
        return viewer instanceof ITreeViewer
                || viewer instanceof MindMapTreeViewerAdapter;
    }
}
