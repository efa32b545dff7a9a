// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.fenbevo.core.ISheet;
import org.fenbevo.gef.AbstractViewer;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.ui.editor.GraphicalEditorPage;
import org.fenbevo.ui.internal.InternalMindMapUI;
import org.fenbevo.ui.internal.mindmap.MindMapEditDomain;
import org.fenbevo.ui.mindmap.IDrillDownTraceService;
import org.fenbevo.ui.mindmap.IMindMap;

/** A page of the mind-map editor showing one sheet (or a part of it) in the UI factory's viewer. */
@SuppressWarnings("rawtypes")
public class MindMapEditorPage extends GraphicalEditorPage {

    protected IGraphicalViewer createViewer() {
        return InternalMindMapUI.getDefault().getFactory().createMindMapViewer();
    }

    /** Gives the viewer its edit domain and the drill-down trace (drilled down when it shows a topic other than the sheet's root). */
    protected void configureViewer(final IGraphicalViewer viewer) {
        ((AbstractViewer) viewer).setEditDomain(new MindMapEditDomain());
        ((AbstractViewer) viewer).installService(IDrillDownTraceService.class,
                new IDrillDownTraceService() {
                    public boolean canDrillUp() {
                        Object input = viewer.getInput();
                        return input instanceof IMindMap && ((IMindMap) input).getCentralTopic()
                                != ((IMindMap) input).getSheet().getRootTopic();
                    }
                });
    }

    public Object getAdapter(Class adapter) {
        if (ISheet.class.equals(adapter) && getInput() instanceof ISheet)
            return getInput();
        return super.getAdapter(adapter);
    }
}
