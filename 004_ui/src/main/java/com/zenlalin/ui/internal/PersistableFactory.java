/*
 * Saves and restores mind-map editor state into Eclipse IMemento trees, keyed by topic id: the
 * viewer selection and, for tree viewers, which topics are expanded. createPersistable picks a
 * persistable element for an editor page, a tree viewer or a graphical viewer, and findFactory
 * maps a saved factory id back to an IElementFactory bound to a given object. Each factory is an
 * inner class of its persistable element, so it restores into the viewer or page that element
 * wraps rather than building a new one. The page element writes a "page" child holding the sheet
 * id and a nested "viewer" child, and the page factory later hands that "viewer" child to the
 * viewer's factory. On restore, topics are looked up through the workbook that owns the viewer's
 * sheet, and selection or expansion is applied through SWTEvent on the viewer's display.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.ui.internal.editor.MindMapEditorPage;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.util.SWTEvent;

@SuppressWarnings("unchecked")
public class PersistableFactory {

    private static final String ID_NAME = "id"; //$NON-NLS-1$

    private static final String SELECTION_NAME = "selection"; //$NON-NLS-1$

    private static final String TOPIC_NAME = "topic"; //$NON-NLS-1$

    private static final String INPUT_NAME = "input"; //$NON-NLS-1$

    private static final String SHEET_NAME = "sheet"; //$NON-NLS-1$

    private static final String VIEWER_NAME = "viewer"; //$NON-NLS-1$

    private static final String PAGE_NAME = "page"; //$NON-NLS-1$

    /**
     * The page check runs first, and an adapter is swapped for its adaptee so the tests below see
     * the real viewer. Tree viewers are matched before graphical viewers, so an object that is
     * both gets the tree element with its expansion state. Any other object, including null, gives
     * null.
     */
    public static IPersistableElement createPersistable(Object object) {
        if (object instanceof MindMapEditorPage) {
            return new MindMapEditorPagePersistableElement(
                    (MindMapEditorPage) object);
        } else if (object instanceof MindMapTreeViewerAdapter) {
            object = ((MindMapTreeViewerAdapter) object).getAdaptee();
        }
        if (object instanceof ITreeViewer) {
            return new MindMapTreeViewerPersistableElement(
                    (ITreeViewer) object);
        } else if (object instanceof IGraphicalViewer) {
            return new MindMapViewerPersistableElement(
                    (IGraphicalViewer) object);
        }
        return null;
    }

    /**
     * The id decides how object is cast: to a page for the page id, to a graphical viewer for the
     * viewer id, and to a tree viewer (after unwrapping an adapter) for the tree id. Each branch
     * builds a persistable element only to obtain an inner factory bound to object. Unknown ids
     * give null.
     */
    public static IElementFactory findFactory(String factoryId, Object object) {
        if (MindMapEditorPagePersistableElement.MindMapEditorPageElementFactory.ID
                .equals(factoryId)) {
            return (new MindMapEditorPagePersistableElement(
                    (MindMapEditorPage) object)).new MindMapEditorPageElementFactory();
        } else if (MindMapViewerPersistableElement.MindMapViewerElementFactory.ID
                .equals(factoryId)) {
            return (new MindMapViewerPersistableElement(
                    (IGraphicalViewer) object)).new MindMapViewerElementFactory();
        } else if (MindMapTreeViewerPersistableElement.MindMapTreeViewerElementFactory.ID2
                .equals(factoryId)) {
            if (object instanceof MindMapTreeViewerAdapter) {
                object = ((MindMapTreeViewerAdapter) object).getAdaptee();
            }
            return (new MindMapTreeViewerPersistableElement(
                    (ITreeViewer) object)).new MindMapTreeViewerElementFactory();
        }
        return null;
    }

    /**
     * Adds expansion to the shared selection persistence: saved state gains an "expanded" child of
     * topic ids, and its factory restores selection through super before restoring expansion.
     */
    private static class MindMapTreeViewerPersistableElement extends
            MindMapViewerPersistableElement<ITreeViewer> {

        private static final String EXPANDED_NAME = "expanded";

        class MindMapTreeViewerElementFactory extends
                MindMapViewerElementFactory {

            public static final String ID2 = "com.zenlalin.ui.MindMapTreeViewerElementFactory";

            MindMapTreeViewerElementFactory() {
            }

            /**
             * super applies the selection and returns the wrapped viewer; expansion is attempted
             * only when that viewer is non-null.
             */
            public IAdaptable createElement(IMemento memento) {
                IAdaptable viewer = super.createElement(memento);
                if (viewer != null) {
                    restoreExpanded(memento);
                }
                return viewer;
            }

            /**
             * Each saved id is resolved to a topic in the workbook, then to its tree part and
             * TreeItem. Ids with no topic, no tree part or a null or disposed item are skipped, so
             * a partly stale memento still restores the rest.
             */
            private void restoreExpanded(IMemento memento) {
                if (memento == null)
                    return;
                IMemento expanded = memento.getChild(EXPANDED_NAME);
                if (expanded == null)
                    return;
                ISheet sheet = viewer.getAdapter(ISheet.class);
                if (sheet == null)
                    return;
                IWorkbook workbook = sheet.getOwnedWorkbook();
                if (workbook == null)
                    return;
                IMemento[] topicChildren = expanded.getChildren(TOPIC_NAME);
                if (topicChildren == null)
                    return;
                for (IMemento m : topicChildren) {
                    String id = m.getString(ID_NAME);
                    ITopic topic = workbook.findTopic(id);
                    if (topic == null)
                        continue;
                    IPart part = viewer.findPart(topic);
                    if (!(part instanceof ITreePart))
                        continue;

                    final TreeItem widget = (TreeItem) ((ITreePart) part)
                            .getWidget();
                    if (widget == null || widget.isDisposed())
                        continue;
                    // The expansion is queued through SWTEvent.asyncExec on the viewer's display
                    // rather than done inside this loop; the widget is final so the Runnable can
                    // read it.
                    SWTEvent.asyncExec(new Runnable() {
                        public void run() {
                            // expand from the top: an item under a collapsed one does not expand
                            List<TreeItem> path = new ArrayList<TreeItem>();
                            // Inserting each parent at index 0 builds the path root-first: for
                            // item C under B under A the list becomes [A, B, C], and they are
                            // expanded in that order.
                            for (TreeItem item = widget; item != null; item = item.getParentItem())
                                path.add(0, item);
                            for (TreeItem item : path)
                                item.setExpanded(true);
                        }
                    }, viewer.getControl().getDisplay());
                }
            }
        }

        public MindMapTreeViewerPersistableElement(ITreeViewer viewer) {
            super(viewer);
        }

        /**
         * Selection is written first by super, then the expansion state of the viewer's Tree.
         */
        public void saveState(IMemento memento) {
            super.saveState(memento);
            saveExpanded(this.viewer.getTree(), memento);
        }

        /**
         * The "expanded" child is created only when an id was collected, so on a tree with nothing
         * recorded restoreExpanded finds no child and returns early.
         */
        private void saveExpanded(Tree tree, IMemento memento) {
            List<String> ids = new ArrayList<String>();
            collectExpanded(ids, tree.getItems());
            if (!ids.isEmpty()) {
                IMemento ms = memento.createChild(EXPANDED_NAME);
                for (String id : ids) {
                    ms.createChild(TOPIC_NAME).putString(ID_NAME, id);
                }
            }
        }

        /**
         * Only the deepest expanded items are recorded, since restoring one expands all its
         * ancestors. Children are visited first, and an item is added only if it is expanded and
         * its subtree added no ids. Example: A expanded, its child B expanded, B's child C
         * collapsed: C adds nothing, so B is added; A's count went from 0 to 1, so A is skipped,
         * giving [B].
         */
        private void collectExpanded(List<String> ids, TreeItem[] items) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                int tmp = ids.size();
                collectExpanded(ids, item.getItems());
                if (item.getExpanded() && tmp == ids.size()) {
                    String id = getId(item);
                    if (id != null)
                        ids.add(id);
                }
            }
        }

        /**
         * Only items whose data is an ITopicPart give an id; any other item yields null and is
         * left out of the saved list.
         */
        private String getId(TreeItem item) {
            Object data = item.getData();
            if (data instanceof ITopicPart) {
                return ((ITopicPart) data).getTopic().getId();
            }
            return null;
        }

        /**
         * Returning ID2 makes findFactory route back to the tree factory, which expects a tree
         * viewer or its adapter.
         */
        public String getFactoryId() {
            return MindMapTreeViewerElementFactory.ID2;
        }

    }

    /**
     * Generic over the viewer type so the tree subclass can call ITreeViewer methods while sharing
     * selection saving and restoring. The layout is a "selection" child with one "topic" child per
     * selected topic, holding its id under "id".
     */
    private static class MindMapViewerPersistableElement<Viewer extends IViewer>
            implements IPersistableElement {

        class MindMapViewerElementFactory implements IElementFactory {

            public static final String ID = "com.zenlalin.ui.MindMapViewerElementFactory";

            MindMapViewerElementFactory() {
            }

            /**
             * Returns the wrapped viewer itself after applying the selection, never a new object.
             */
            public IAdaptable createElement(IMemento memento) {
                restoreSelection(memento);
                return viewer;
            }

            /**
             * Ids that no longer match a topic are dropped, so the selection is restored
             * partially; the list is final so the Runnable can read it when SWTEvent.exec runs it
             * on the viewer's display.
             */
            private void restoreSelection(IMemento memento) {
                IMemento selection = memento.getChild(SELECTION_NAME);
                if (selection == null)
                    return;
                ISheet sheet = viewer.getAdapter(ISheet.class);
                if (sheet == null)
                    return;
                IWorkbook workbook = sheet.getOwnedWorkbook();
                final List<ITopic> list = new ArrayList<ITopic>();
                IMemento[] topicChildren = selection.getChildren(TOPIC_NAME);
                for (IMemento m : topicChildren) {
                    String id = m.getString(ID_NAME);
                    ITopic topic = workbook.findTopic(id);
                    if (topic != null)
                        list.add(topic);
                }
                SWTEvent.exec(new Runnable() {
                    public void run() {
                        viewer.setSelection(new StructuredSelection(list), true);
                    }

                }, viewer.getControl().getDisplay());
            }
        }

        protected final Viewer viewer;

        public MindMapViewerPersistableElement(Viewer viewer) {
            this.viewer = viewer;
        }

        public void saveState(IMemento memento) {
            saveSelection(memento);
        }

        /**
         * Empty or non-structured selections write nothing, so restoreSelection returns early.
         * Selected parts are mapped to their model and only ITopic models are written; other
         * elements are skipped, though the "selection" child already exists by then.
         */
        private void saveSelection(IMemento memento) {
            ISelection selection = viewer.getSelection();
            if (selection.isEmpty()
                    || !(selection instanceof IStructuredSelection))
                return;
            IMemento ms = memento.createChild(SELECTION_NAME);
            for (Object obj : (IStructuredSelection) selection) {
                if (obj instanceof IPart) {
                    obj = ((IPart) obj).getModel();
                }
                if (obj instanceof ITopic) {
                    String id = ((ITopic) obj).getId();
                    ms.createChild(TOPIC_NAME).putString(ID_NAME, id);
                }
            }
        }

        public String getFactoryId() {
            return MindMapViewerElementFactory.ID;
        }

    }

    /**
     * Wraps one editor page and delegates the viewer's state to whatever element createPersistable
     * picks for the page's viewer.
     */
    private static class MindMapEditorPagePersistableElement implements
            IPersistableElement {

        class MindMapEditorPageElementFactory implements IElementFactory {

            public static final String ID = "com.zenlalin.ui.MindMapEditorPageElementFactory";

            MindMapEditorPageElementFactory() {
            }

            /**
             * Rebuilds the chain for the page's current viewer: its persistable element, then the
             * factory its id names, which is fed the "viewer" child under "page". The factory acts
             * on the viewer in place and its result is ignored; the page is returned only when a
             * "page" child exists, otherwise null.
             */
            public IAdaptable createElement(IMemento memento) {
                IGraphicalViewer viewer = page.getViewer();
                IPersistableElement viewerP = createPersistable(viewer);
                if (viewerP == null)
                    return null;
                IElementFactory factory = findFactory(viewerP.getFactoryId(),
                        viewer);
                if (factory == null)
                    return null;
                IMemento ms = memento.getChild(PAGE_NAME);
                if (ms != null) {
                    factory.createElement(ms.getChild(VIEWER_NAME));
                    return page;
                }
                return null;
            }
        }

        private final MindMapEditorPage page;

        MindMapEditorPagePersistableElement(MindMapEditorPage page) {
            this.page = page;
        }

        /**
         * Writes page → input (sheet id under "sheet") and page → viewer (the viewer's own state).
         * The viewer must adapt to ISheet, as getId is called on the result directly. The "viewer"
         * child is created even when no persistable element exists for the viewer, leaving it
         * empty.
         */
        public void saveState(IMemento memento) {
            IMemento ms = memento.createChild(PAGE_NAME);
            ms.createChild(INPUT_NAME).putString(SHEET_NAME,
                    page.getViewer().getAdapter(ISheet.class)
                            .getId());
            IMemento ms2 = ms.createChild(VIEWER_NAME);
            IPersistableElement viewerP = createPersistable(page.getViewer());
            if (viewerP != null) {
                viewerP.saveState(ms2);
            }
        }

        public String getFactoryId() {
            return MindMapEditorPageElementFactory.ID;
        }
    }

}
