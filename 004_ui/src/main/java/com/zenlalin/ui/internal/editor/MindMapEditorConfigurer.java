/*
 * Hooks into mind map editor setup so that each new editor is attached as a referrer to its
 * workbook input and to related part inputs; editor pages need no setup.
 */
package com.zenlalin.ui.internal.editor;

import org.eclipse.ui.IEditorInput;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.mindmap.IMindMapEditorConfigurer;

public class MindMapEditorConfigurer implements IMindMapEditorConfigurer {

    public void configureEditor(IGraphicalEditor editor) {
        MindMapEditor myEditor = (MindMapEditor) editor;
        // The workbook ref's key is cast to the editor input the editor was opened with.
        IEditorInput input = (IEditorInput) myEditor
                .getWorkbookRef().getKey();
        WorkbookPartEditorInput.calculatePartReferrers(input, myEditor);
    }

    public void configureEditorPage(IGraphicalEditorPage page) {
        // Do nothing
    }

}
