// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;

public interface IMindMapEditorConfigurer {

    void configureEditor(IGraphicalEditor editor);

    void configureEditorPage(IGraphicalEditorPage page);
}
