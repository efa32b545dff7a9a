/*
 * Editor page that shows the workbook through a task-tree viewer. When the viewer control is
 * built, the page also hands the viewer's drop target to the perspective switcher's panel
 * contributor. It then sets up an Open As Mind Map action that follows the viewer's selection and
 * stays registered as the editor's global handler.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.actions.OpenAsMapAction;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IPanelContributor;

/**
 * The editor page that shows the topics as a task tree.
 */
public class MindMapTreeEditorPage extends MOTMindMapEditorPage {

    private final IGraphicalEditor editor;

    public MindMapTreeEditorPage(IGraphicalEditor editor) {
        this.editor = editor;
    }

    @Override
    protected IGraphicalViewer createViewer() {
        MindMapTreeViewerAdapter viewer = new MindMapTreeViewerAdapter(editor);
        viewer.getAdaptee();
        return viewer;
    }

    @Override
    protected void createViewerControl(IGraphicalViewer viewer, Composite parent) {
        super.createViewerControl(viewer, parent);
        IPanelContributor panelContributor = getPanelContributor();
        // Only ZenlaLinPagePanelContributor takes the drop target; with any other panel
        // contributor the switcher gets none.
        if (panelContributor instanceof ZenlaLinPagePanelContributor) {
            ((ZenlaLinPagePanelContributor) panelContributor)
                    .hookViewerDropTarget(((GraphicalViewer) viewer)
                            .getEventDispatcher().getDropTarget());
        }
        hookOpenAsMapAction(viewer);
    }

    /**
     * Hands this page's "Open As Mind Map" action to the structure menu's
     * retarget action: the editor's global action handler, set again each
     * time the editor is activated (editors of one type share their action bars).
     */
    private void hookOpenAsMapAction(IGraphicalViewer viewer) {
        final OpenAsMapAction action = new OpenAsMapAction(this);
        ((ISelectionProvider) viewer).addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                action.setSelection(event.getSelection());
            }
        });
        final IEditorSite site = editor.getEditorSite();
        // Registered at once, so the handler is in place before any activation event arrives.
        site.getActionBars().setGlobalActionHandler(action.getId(), action);
        site.getPage().addPartListener(new IPartListener2() {
            // getPart(false) does not create the part, so a reference whose part is not yet
            // restored gives null and is skipped.
            public void partActivated(IWorkbenchPartReference ref) {
                if (ref.getPart(false) == editor)
                    site.getActionBars().setGlobalActionHandler(action.getId(), action);
            }

            // The listener removes itself when this editor closes, so the page stops notifying it
            // for a closed editor.
            public void partClosed(IWorkbenchPartReference ref) {
                if (ref.getPart(false) == editor)
                    site.getPage().removePartListener(this);
            }
        });
    }
}
