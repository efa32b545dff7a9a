/*
 * Supplies this product's versions of the mind-map UI pieces that UIFactory asks for, mostly by
 * constructing product-specific subclasses. The main decision is whether an editor page shows the
 * workbook as a tree or as a graphical map, taken from restored or current editor input and
 * otherwise from the active perspective's helper. The graphical page hooks its viewer's drop
 * target into the panel contributor, find/replace locates the central topic differently in tree
 * view, and the structure popup menu gains an open-as-map action while the editor shows a tree.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.TaskManagerWorkflowUI;
import com.zenlalin.ui.internal.actions.OpenAsMapAction;
import com.zenlalin.ui.internal.actions.OpenAsMapActionBase;
import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;
import com.zenlalin.ui.internal.tree.EditableMindMapOutlinePage;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;
import com.zenlalin.ui.internal.tree.TaskTreePartFactory;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.fenbevo.core.Core;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.gef.ui.editor.IPanelContributor;
import org.fenbevo.ui.UIFactory;
import org.fenbevo.ui.internal.MindMapImages;
import org.fenbevo.ui.internal.MindMapTreePartFactory;
import org.fenbevo.ui.internal.actions.StructureMenu;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.internal.editor.MindMapEditorPage;
import org.fenbevo.ui.internal.editor.MindMapEditorPagePanelContributor;
import org.fenbevo.ui.internal.editor.MindMapFindReplaceOperationProvider;
import org.fenbevo.ui.internal.mindmap.MindMapViewer;
import org.fenbevo.ui.internal.outline.MindMapOutlinePage;
import org.fenbevo.ui.mindmap.ITopicPart;

public class ZenlaLinUIFactory implements UIFactory {

    public ZenlaLinUIFactory() {
    }

    /**
     * @see org.fenbevo.ui.UIFactory#createMindMapTreePartFactory()
     */
    public MindMapTreePartFactory createMindMapTreePartFactory() {
        return new TaskTreePartFactory();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.fenbevo.ui.UIFactory#createMindMapEditorPage(org.fenbevo.gef.ui.editor
     * .IGraphicalEditor, int)
     */
    public MindMapEditorPage createMindMapEditorPage(IGraphicalEditor editor,
            int pageIndex) {
        return createEditorPage(editor, pageIndex);
    }

    public MindMapEditorPagePanelContributor createMindMapEditorPagePanelContributor(
            IGraphicalEditor editor) {
        return new ZenlaLinPagePanelContributor(editor);
    }

    public MindMapViewer createMindMapViewer() {
        return new MOTMindMapViewer();
    }

    public MindMapImages createMindMapImages() {
        return new ZenlaLinImages();
    }

    public MindMapOutlinePage createMindMapOutlinePage(IGraphicalEditor editor,
            int tag) {
        return new EditableMindMapOutlinePage(editor, tag);
    }

    /**
     * A tree page is built when showAsTree says so; otherwise an anonymous graphical page whose
     * viewer comes from createMindMapViewer, so it uses MOTMindMapViewer.
     */
    private MindMapEditorPage createEditorPage(IGraphicalEditor editor,
            int pageIndex) {
        if (showAsTree(editor, pageIndex))
            return new MindMapTreeEditorPage(editor);
        return new MOTMindMapEditorPage() {
            @Override
            protected IGraphicalViewer createViewer() {
                return createMindMapViewer();
            }

            @Override
            protected void createViewerControl(IGraphicalViewer viewer,
                    Composite parent) {
                // super creates the control first; the drop target is hooked only when the
                // contributor is a ZenlaLinPagePanelContributor, and the viewer created above is
                // treated as a GraphicalViewer to reach its event dispatcher.
                super.createViewerControl(viewer, parent);
                IPanelContributor panelContributor = getPanelContributor();
                if (panelContributor instanceof ZenlaLinPagePanelContributor) {
                    ((ZenlaLinPagePanelContributor) panelContributor)
                            .hookViewerDropTarget(((GraphicalViewer) viewer)
                                    .getEventDispatcher().getDropTarget());
                }
            }
        };
    }

    public MindMapFindReplaceOperationProvider createFindReplaceOperationProvider(
            MindMapEditor editor) {
        return new MOTFindReplaceOperationProvider(editor);
    }

    /**
     * Precedence: the input PerspectiveStatePersister restored for this page, else the editor's
     * input; a WorkbookPartEditorInput decides by itself. Otherwise the page is a tree unless the
     * perspective has a helper that says showAsMap; with no helper registered the result is true.
     */
    private boolean showAsTree(IGraphicalEditor editor, int pageIndex) {
        IEditorInput input = PerspectiveStatePersister.getInstance()
                .restoreInput(editor, pageIndex);
        if (input == null)
            input = editor.getEditorInput();
        if (input instanceof WorkbookPartEditorInput) {
            return ((WorkbookPartEditorInput) input).showAsTree();
        }

        IPerspectiveHelper helper = getPerspectiveHelper(editor.getSite()
                .getPage().getPerspective().getId());
        if (helper != null && helper.showAsMap())
            return false;
        else
            return true;
    }

    /**
     * Expects the activator's workflow to be a TaskManagerWorkflowUI and returns whatever helper
     * it maps to the perspective id, which may be null.
     */
    public static IPerspectiveHelper getPerspectiveHelper(String id) {
        return ((TaskManagerWorkflowUI) Activator.getDefault().getWorkflow())
                .getPerspectiveHelper(id);
    }

    /**
     * Resolves the perspective of the active part's page; any exception along the chain, such as a
     * null window or part, is logged and gives null.
     */
    public static IPerspectiveHelper getPerspectiveHelper() {
        try {
            return getPerspectiveHelper(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getPartService()
                    .getActivePart().getSite().getPage().getPerspective()
                    .getId());
        } catch (Exception e) {
            Core.getLogger().log(e);
            return null;
        }

    }

    private static final class MOTFindReplaceOperationProvider extends
            MindMapFindReplaceOperationProvider {

        private MOTFindReplaceOperationProvider(IGraphicalEditor editor) {
            super(editor);
        }

        private boolean isTreeViewer() {
            return getActiveViewer() instanceof MindMapTreeViewerAdapter;
        }

        /**
         * In tree view the central topic part is the viewer's ITopicPart adapter instead of the
         * superclass lookup.
         */
        @Override
        protected IPart getCurrentCentralTopicPart(IGraphicalViewer viewer) {
            if (!isTreeViewer())
                return super.getCurrentCentralTopicPart(viewer);
            return viewer.getAdapter(ITopicPart.class);
        }

    }

    /**
     * Remembers the active page so the menu listener can reach its editor. The open-as-map action
     * is created and registered as a part listener once, on the first show in tree view, and
     * reused on later shows.
     */
    private final class MOTStructureMenu extends StructureMenu {

        private RetargetAction openAsMindMapAction;

        private IGraphicalEditorPage activePage;

        public MOTStructureMenu() {
            this.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    fillMOTMenu();
                }

                private void fillMOTMenu() {
                    // activePage must have been set through setActivePage before the menu is first
                    // shown.
                    IGraphicalEditor editor = activePage.getParentEditor();
                    IWorkbenchPartSite site = editor.getSite();

                    if (OpenAsMapActionBase.isTreeViewer(editor)) {
                        if (openAsMindMapAction == null) {
                            openAsMindMapAction = (RetargetAction) OpenAsMapAction.OPEN_AS_MAP
                                    .create(site.getWorkbenchWindow());
                            site.getPage().addPartListener(openAsMindMapAction);
                        }
                        // Enabled and told the current active part on every show, so its state
                        // matches the part before it is added to the menu.
                        openAsMindMapAction.setEnabled(true);
                        openAsMindMapAction.partActivated(site.getPage()
                                .getActivePart());
                        MOTStructureMenu.this.add(openAsMindMapAction);
                    }
                }
            });
        }

        @Override
        public void setActivePage(IGraphicalEditorPage activePage) {
            this.activePage = activePage;
            super.setActivePage(activePage);
        }
    }

    public StructureMenu createStructurePopupMenu() {
        return new MOTStructureMenu();
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        return new ZenlaLinWorkbenchWindowAdvisor(configurer);
    }
}
