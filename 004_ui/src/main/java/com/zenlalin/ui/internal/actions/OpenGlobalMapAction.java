/*
 * Opens the selected topic of the current map in the editor registered under the global mind map
 * id, shown as a map without drill-down.
 */
package com.zenlalin.ui.internal.actions;

import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.IGraphicalViewer;

public class OpenGlobalMapAction extends OpenAsMapActionBase
        implements IEditorActionDelegate {

    public OpenGlobalMapAction() {
        super("com.zenlalin.ui.globalMindMap", null);
    }

    @Override
    protected Collection<IEditorInput> generateEditorInputs(
            IGraphicalViewer viewer) {
        // The topic comes from the viewer's adapter, and create unwraps a part input, so the new
        // input always wraps the underlying workbook input.
        ITopic topic = viewer.getAdapter(ITopic.class);
        return Collections.singleton(WorkbookPartEditorInput.create(getEditor().getEditorInput(),
                topic.getId(), false, false));
    }

}
