/*
 * Adds the perspective switcher after the host's toolbar items and passes it the tree viewer's
 * drop target. The toolbar and the drop target can arrive in either order, so each side stores its
 * value and hands it over when the other is already present.
 */
package com.zenlalin.ui.internal;

import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.ToolBar;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.editor.MindMapEditorPagePanelContributor;

/**
 * Puts the perspective switcher on the editor page's panel.
 */
public class ZenlaLinPagePanelContributor extends MindMapEditorPagePanelContributor {

    private final IGraphicalEditor editor;

    private PerspectiveSwitcherToolbar switcher;

    private DropTarget viewerDropTarget;

    public ZenlaLinPagePanelContributor(IGraphicalEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    protected void fillToolBar(ToolBar toolBar) {
        super.fillToolBar(toolBar);
        switcher = new PerspectiveSwitcherToolbar();
        switcher.init(toolBar, editor);
        // The current item count as index appends the switcher after every item the host added.
        switcher.fill(toolBar, toolBar.getItemCount());
        if (viewerDropTarget != null)
            switcher.hookViewerDropTarget(viewerDropTarget);
    }

    public void hookViewerDropTarget(DropTarget target) {
        viewerDropTarget = target;
        if (switcher != null)
            switcher.hookViewerDropTarget(target);
    }
}
