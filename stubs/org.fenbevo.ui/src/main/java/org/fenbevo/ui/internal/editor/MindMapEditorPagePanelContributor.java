// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IPanelContributor;

/** The tool bar an editor page shows above its viewer; the UI factory's subclass fills it. */
public class MindMapEditorPagePanelContributor implements IPanelContributor {

    public MindMapEditorPagePanelContributor(IGraphicalEditor editor) {
    }

    /** GTK tool bars neither wrap nor show their overflow arrow: a narrow page scrolls the bar sideways, with a visible scroll bar. */
    public Control createControl(Composite parent) {
        final ScrolledComposite scroll = new ScrolledComposite(parent, SWT.H_SCROLL);
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        scroll.setScrollbarsMode(SWT.NONE);
        ToolBar toolBar = new ToolBar(scroll, SWT.FLAT | SWT.HORIZONTAL);
        fillToolBar(toolBar);
        scroll.setContent(toolBar);
        scroll.setMinSize(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        toolBar.addListener(SWT.MouseWheel, new Listener() {
            public void handleEvent(Event event) {
                scroll.setOrigin(scroll.getOrigin().x - event.count * 20, 0);
            }
        });
        return scroll;
    }

    protected void fillToolBar(ToolBar toolBar) {
    }
}
