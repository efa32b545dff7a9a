// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IPanelContributor;

/** The tool bar an editor page shows above its viewer; the UI factory's subclass fills it. */
public class MindMapEditorPagePanelContributor implements IPanelContributor {

    public MindMapEditorPagePanelContributor(IGraphicalEditor editor) {
    }

    public Control createControl(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
        fillToolBar(toolBar);
        return toolBar;
    }

    protected void fillToolBar(ToolBar toolBar) {
    }
}
