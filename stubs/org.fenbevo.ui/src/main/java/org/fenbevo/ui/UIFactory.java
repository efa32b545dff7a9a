// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.MindMapImages;
import org.fenbevo.ui.internal.MindMapTreePartFactory;
import org.fenbevo.ui.internal.actions.StructureMenu;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.internal.editor.MindMapEditorPage;
import org.fenbevo.ui.internal.editor.MindMapEditorPagePanelContributor;
import org.fenbevo.ui.internal.editor.MindMapFindReplaceOperationProvider;
import org.fenbevo.ui.internal.mindmap.MindMapViewer;
import org.fenbevo.ui.internal.outline.MindMapOutlinePage;

/** Contributed through the extension point org.fenbevo.ui.uiFactory. */
public interface UIFactory {

    MindMapTreePartFactory createMindMapTreePartFactory();

    MindMapEditorPage createMindMapEditorPage(IGraphicalEditor editor, int pageIndex);

    MindMapEditorPagePanelContributor createMindMapEditorPagePanelContributor(IGraphicalEditor editor);

    MindMapViewer createMindMapViewer();

    MindMapImages createMindMapImages();

    MindMapOutlinePage createMindMapOutlinePage(IGraphicalEditor editor, int tag);

    MindMapFindReplaceOperationProvider createFindReplaceOperationProvider(MindMapEditor editor);

    StructureMenu createStructurePopupMenu();

    WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer);
}
