// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.editor;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IGraphicalViewer;

/** A page of a graphical editor: the panel on top, its viewer below. */
@SuppressWarnings({ "rawtypes" })
public abstract class GraphicalEditorPage implements IGraphicalEditorPage {

    private IGraphicalEditor parentEditor;

    private Object input;

    private IGraphicalViewer viewer;

    private Composite control;

    private IPanelContributor panelContributor;

    public void init(IGraphicalEditor parentEditor, Object input) {
        this.parentEditor = parentEditor;
        this.input = input;
    }

    public Object getInput() {
        return input;
    }

    public IGraphicalEditor getParentEditor() {
        return parentEditor;
    }

    public int getIndex() {
        return Arrays.asList(parentEditor.getPages()).indexOf(this);
    }

    public void setPanelContributor(IPanelContributor panelContributor) {
        this.panelContributor = panelContributor;
    }

    protected IPanelContributor getPanelContributor() {
        return panelContributor;
    }

    public void createControl(Composite parent) {
        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
        control.setLayout(layout);
        if (panelContributor != null)
            panelContributor.createControl(control).setLayoutData(
                    new GridData(SWT.FILL, SWT.TOP, true, false));
        viewer = createViewer();
        configureViewer(viewer);
        createViewerControl(viewer, control);
        viewer.getControl().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setInput(createViewerInput());
    }

    protected abstract IGraphicalViewer createViewer();

    protected void configureViewer(IGraphicalViewer viewer) {
    }

    protected void createViewerControl(IGraphicalViewer viewer,
            Composite parent) {
        ((GraphicalViewer) viewer).createControl(parent);
    }

    protected Object createViewerInput() {
        return getInput();
    }

    public Control getControl() {
        return control;
    }

    public IGraphicalViewer getViewer() {
        return viewer;
    }

    public EditDomain getEditDomain() {
        return viewer == null ? null : viewer.getEditDomain();
    }

    public Object getAdapter(Class adapter) {
        if (adapter.isInstance(getInput()))
            return getInput();
        return viewer == null ? null : viewer.getAdapter(adapter);
    }

    public void dispose() {
        if (control != null && !control.isDisposed())
            control.dispose();
    }
}
