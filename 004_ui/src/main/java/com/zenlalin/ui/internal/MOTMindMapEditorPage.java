/*
 * Supplies the mind-map editor page with its viewer input. An input restored through
 * PerspectiveStatePersister is preferred over the parent editor's input, and is adapted to
 * IMindMap before falling back to the superclass default. During viewer configuration
 * MapBranchHook.FAST_UPDATE_STRATEGY stays raised for the whole superclass call. For a restored
 * drill-down WorkbookPartEditorInput, the viewer input is first set to the mind map's sheet.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IEditorInput;
import org.fenbevo.core.Core;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.ui.internal.branch.MapBranchHook;
import org.fenbevo.ui.internal.editor.MindMapEditorPage;
import org.fenbevo.ui.mindmap.IMindMap;

public class MOTMindMapEditorPage extends MindMapEditorPage {

    @Override
	protected Object createViewerInput() {
        // we must check whether this editor page is being restored
        IEditorInput input = PerspectiveStatePersister.getInstance().restoreInput(this);
        // A null restore result means the page is not being restored, so the parent editor's input
        // is used instead.
        if (input == null){
            input = getParentEditor().getEditorInput();
        }
        try {
            IMindMap mindmap = input.getAdapter(IMindMap.class);
            if (mindmap != null) {
                return mindmap;
            }
        } catch (Exception e) {
            Logger.getLogger("MOTMindMapEditorPage").log(Level.SEVERE, e.toString());
        }
        return super.createViewerInput();
    }

    @Override
	protected void configureViewer(IGraphicalViewer viewer) {
        // The flag is static and shared, and the finally block resets it even when configuration
        // throws, so it is only true while this page configures its viewer.
        MapBranchHook.FAST_UPDATE_STRATEGY = true;
        try {
            // we must check whether this editor page is being restored
            IEditorInput input = PerspectiveStatePersister.getInstance().restoreInput(this);
            // Only a restored drill-down input gets its sheet set here, before the superclass
            // configuration runs; other inputs leave the viewer input alone.
            if(input instanceof WorkbookPartEditorInput &&
                        ((WorkbookPartEditorInput)input).isDrillDown()){
                try {
                    IMindMap mindmap = input.getAdapter(IMindMap.class);
                    if (mindmap != null) {
                        viewer.setInput(mindmap.getSheet());
                    }
                } catch (Exception e) {
                    Core.getLogger().log(e);
                }
            }
            super.configureViewer(viewer);
        }
        finally {
            MapBranchHook.FAST_UPDATE_STRATEGY = false;
        }
    }
}
