package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

import org.eclipse.swt.widgets.Composite;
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
        if (panelContributor instanceof ZenlaLinPagePanelContributor) {
            ((ZenlaLinPagePanelContributor) panelContributor)
                    .hookViewerDropTarget(((GraphicalViewer) viewer)
                            .getEventDispatcher().getDropTarget());
        }
    }
}
