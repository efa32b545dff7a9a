// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IGraphicalViewer;

public interface IGraphicalEditorPage extends IAdaptable {

    void init(IGraphicalEditor parentEditor, Object input);

    Object getInput();

    IGraphicalEditor getParentEditor();

    /** The page's place in its editor. */
    int getIndex();

    void createControl(Composite parent);

    Control getControl();

    IGraphicalViewer getViewer();

    EditDomain getEditDomain();

    void dispose();
}
