/*
 * Presents a mind map as an outline tree while acting as a mind map viewer. Most viewer calls go
 * to a TaskViewer that getAdaptee() creates once. That viewer's overrides send selection support,
 * properties, services and the event dispatcher back to this adapter, so both share one set of
 * each. internalCreateControl builds an outline page whose tree viewer is that same TaskViewer.
 * When the page hooks its tree, an EventHandler feeds raw SWT events into the shared dispatcher,
 * and part selection is copied into the tree's item selection.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.ColumnProviders;
import com.zenlalin.ui.internal.prefs.FiltersPrefPage;
import com.zenlalin.ui.internal.MOTMindMapViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.PageBook;
import org.fenbevo.core.ISheet;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IInputChangedListener;
import org.fenbevo.gef.ISelectionSupport;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.dnd.IDndSupport;
import org.fenbevo.gef.event.PartsEventDispatcher;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.gef.part.PartRegistry;
import org.fenbevo.gef.service.IRevealService;
import org.fenbevo.gef.service.IViewerService;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.gef.tree.TreeRootPart;
import org.fenbevo.gef.tree.TreeViewer;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.util.Properties;
import org.fenbevo.ui.internal.mindmap.MindMapEditDomain;
import org.fenbevo.ui.internal.mindmap.SheetPart;
import org.fenbevo.ui.internal.outline.MindMapTreeViewer;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.ISheetPart;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.mindmap.MindMapUI;

/**
 * Viewer that delegates to a {@link TaskViewer} shown inside an outline page.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MindMapTreeViewerAdapter extends MOTMindMapViewer {

    // Source editor that the outline page is built for; it also supplies the site whose action
    // bars hold the page's toolbar.
    private final IGraphicalEditor editor;

    // The TaskViewer that owns the tree control, input, root part and part registry. It is created
    // on the first getAdaptee() call, which createEventDispatcher also makes. Several methods
    // below read this field directly, so that call has to come before them.
    private TaskViewer adaptee;

    // Fixed filters from the two-argument constructor. While this is non-null, setFilters on this
    // adapter does nothing, setFilters on the adaptee only refreshes the tree, and both getFilters
    // methods return this array.
    private ViewerFilter[] unchangableFilters = null;

    // Canvas created on demand by getCanvas() inside a new Shell of its own; handleDispose
    // disposes that shell.
    private FigureCanvas canvas;

    public MindMapTreeViewerAdapter(IGraphicalEditor editor) {
        this.editor = editor;
    }

    public MindMapTreeViewerAdapter(final IGraphicalEditor editor,
            ViewerFilter[] filters) {
        this.editor = editor;
        this.unchangableFilters = filters;
    }

    // Answers false; filters still reach the tree, because TaskViewer.inputChanged calls
    // updateFilters on every input change.
    protected boolean shouldUpdateFiltersAtInit() {
        return false;
    }

    // Creates the TaskViewer on the first call and returns the same instance afterwards. Its
    // overrides hand selection support, properties, service lookup and the service registry to
    // this adapter, so both viewers read one set of each.
    public MindMapTreeViewer getAdaptee() {
        if (adaptee == null) {
            adaptee = new TaskViewer() {

                protected ISelectionSupport createSelectionSupport() {
                    return MindMapTreeViewerAdapter.this.getSelectionSupport();
                }

                public Properties getProperties() {
                    return MindMapTreeViewerAdapter.this.getProperties();
                }

                // Any ITopicPart type or subtype adapts to the root part's contents, and
                // PartsEventDispatcher to the adapter's dispatcher; every other type falls through
                // to the TaskViewer's own handling.
                public Object getAdapter(Class adapter) {
                    if (ITopicPart.class.isAssignableFrom(adapter))
                        return adaptee.getRootPart().getContents();

                    if (PartsEventDispatcher.class.equals(adapter)) {
                        return MindMapTreeViewerAdapter.this.getEventDispatcher();
                    }

                    return super.getAdapter(adapter);
                }

                /*
                 * Let ColumnProviders adjust the tree style.
                 */
                protected Control internalCreateControl(Composite parent,
                        int style) {

                    return super.internalCreateControl(parent,
                            ColumnProviders.decorateTreeStyle(style));

                }

                // With fixed filters, a request to change them only refreshes the tree, so the
                // fixed set stays in force; otherwise the filters are replaced as usual.
                public void setFilters(ViewerFilter[] filters) {
                    if (unchangableFilters != null){
                        refresh();
                    } else {
                        super.setFilters(filters);
                    }
                }

                public ViewerFilter[] getFilters() {
                    if(unchangableFilters != null){
                        return unchangableFilters;
                    }
                    return super.getFilters();
                }

                // Lookup and registry both come from the adapter, so a service installed through
                // installService is found from either viewer; IRevealService is never installed
                // there.
                public IViewerService getService(
                        Class<? extends IViewerService> type) {
                    return MindMapTreeViewerAdapter.this.getService(type);
                }

                protected Map<Class<? extends IViewerService>, IViewerService> getServiceRegistry() {
                    return MindMapTreeViewerAdapter.this.getServiceRegistry();
                }
            };
        }
        return adaptee;
    }

    // Asks the TaskViewer first and falls back to the inherited lookup only when it answers null.
    // ITopicPart and PartsEventDispatcher requests are therefore answered by the overrides in
    // getAdaptee().
    @Override
    public Object getAdapter(Class adapter) {
        Object adapted = adaptee.getAdapter(adapter);
        if (adapted == null) {
            adapted = super.getAdapter(adapter);
        }
        return adapted;
    }

    // The dispatcher is bound to the TaskViewer, not to this adapter; calling getAdaptee() here
    // also creates the adaptee if it does not exist yet.
    protected PartsEventDispatcher createEventDispatcher() {
        return new PartsEventDispatcher(getAdaptee());
    }

    // Lazily builds a FigureCanvas parented to a new Shell and returns the same canvas on later
    // calls.
    public FigureCanvas getCanvas() {
        if (canvas == null)
            canvas = new FigureCanvas(new Shell());
        return canvas;
    }

    // Disposes the shell created by getCanvas(), if any, which disposes the canvas inside it too,
    // then runs the inherited dispose handling.
    protected void handleDispose(DisposeEvent event) {
        if (canvas != null)
            canvas.getShell().dispose();
        super.handleDispose(event);
    }

    /*
     * To use the custom PartFactory
     */
    protected void initFactories() {
        // The tree part factory goes to both viewers, so parts come out the same whichever side
        // creates them. setRootPart then gives both viewers the same new TreeRootPart.
        final IPartFactory partFactory = MindMapUI.getMindMapTreePartFactory();
        setPartFactory(partFactory);
        adaptee.setPartFactory(partFactory);
        setRootPart(new TreeRootPart());
    }

    // Input, root part, input listeners and drag-and-drop state are held by the adaptee; these
    // accessors forward to it.
    public Object getInput() {
        return adaptee.getInput();
    }

    public void setInput(Object input) {
        adaptee.setInput(input);
    }

    public IRootPart getRootPart() {
        return adaptee.getRootPart();
    }

    public void addInputChangedListener(IInputChangedListener listener) {
        adaptee.addInputChangedListener(listener);
    }

    public void removeInputChangedListener(IInputChangedListener listener) {
        adaptee.removeInputChangedListener(listener);
    }

    public IDndSupport getDndSupport() {
        return adaptee.getDndSupport();
    }

    // Stored on the adaptee, which getDndSupport() reads, and also passed to the inherited setter.
    public void setDndSupport(IDndSupport dndSupport) {
        adaptee.setDndSupport(dndSupport);
        super.setDndSupport(dndSupport);
    }

    /*
     * We must move the TreeItem's selection along in line with part.
     */
    protected ISelectionSupport createSelectionSupport() {
        // This same selection support is handed to the adaptee through createSelectionSupport in
        // getAdaptee(). After each part selection change it brings the SWT tree's highlighted
        // items and the focused part into line.
        return new GraphicalViewer.GraphicalSelectionSupport(this) {
            protected void partSelectionChanged(List<? extends IPart> selected,
                    boolean reveal) {

                // The inherited handling runs first. The tree items are then worked out from the
                // same selected list.
                super.partSelectionChanged(selected, reveal);

                final Tree tree = (Tree) adaptee.getControl();
                final TreeItem[] oldSelection = tree.getSelection();
                final TreeItem[] newSelection = findTreeItems(selected);

                // Arrays.equals compares item by item in order. Parts [A, B] on a tree already
                // showing [A, B] change nothing, while [B, A] resets the tree selection. When a
                // change happens and the list is not empty, the first selected part becomes the
                // focused one.
                if (!Arrays.equals(newSelection, oldSelection)) {
                    tree.setSelection(newSelection);
                    if (!selected.isEmpty()) {
                        MindMapTreeViewerAdapter.this.setFocused(selected.get(0));
                    }
                }

            }

            // Each entry may be a part or a model object. A model is resolved through the
            // adaptee's part registry, since getPartRegistry forwards there. Entries with no part,
            // or whose part is not an ITreePart, are skipped, so the result can be shorter than
            // the input. An empty input gives an empty array, which clears a non-empty tree
            // selection.
            private TreeItem[] findTreeItems(List<? extends IPart> parts) {
                List<TreeItem> items = new ArrayList<TreeItem>();

                for (Object obj : parts) {
                    IPart part = (obj instanceof IPart) ? (IPart) obj
                            : MindMapTreeViewerAdapter.this.getPartRegistry().getPartByModel(obj);
                    if (part instanceof ITreePart) {
                        items.add((TreeItem) ((ITreePart) part).getWidget());
                    }
                }
                return items.toArray(new TreeItem[items.size()]);
            }

            protected boolean internalSelectAll(List<?> toSelect) {
                // A request equal to the current part selection returns false without running the
                // inherited select logic.
                if (getPartSelection().equals(toSelect)) {
                    return false;
                }
                return super.internalSelectAll(toSelect);
            }
        };
    }

    // Applied to this adapter first, then to the adaptee, with the same reveal flag.
    public void setSelection(ISelection selection, boolean reveal) {
        super.setSelection(selection, reveal);
        adaptee.setSelection(selection, reveal);
    }

    // Builds no tree itself. The outline page creates the controls, and its tree viewer is the
    // adaptee (see createEditorTreeViewer). The page's control is returned, and getTree() gives
    // the tree itself.
    protected Control internalCreateControl(Composite parent, int style) {
        MindMapOutlinePageAdapter page = new MindMapOutlinePageAdapter(editor);
        page.createControl(parent);
        return page.getControl();
    }

    protected void setViewport() {

    }

    // Ignores the passed control and hooks the adaptee's control instead.
    protected void hookControl(Control control) {
        super.hookControl(adaptee.getControl());
    }

    // Focus is recorded on both viewers. TaskViewer.setFocused also scrolls a focused
    // TopicTreePart's item into view.
    public void setFocused(Object part) {
        super.setFocused(part);
        adaptee.setFocused(part);
    }

    // Keeps one root part on both viewers; getRootPart() reads it back from the adaptee.
    public void setRootPart(IRootPart rootPart) {
        super.setRootPart(rootPart);
        adaptee.setRootPart(rootPart);
    }

    // After the inherited input handling, switches redraw on for the adaptee's tree, once that
    // tree exists.
    protected void inputChanged(Object input, Object oldInput) {
        super.inputChanged(input, oldInput);
        if (adaptee.getTree() != null) {
            adaptee.getTree().setRedraw(true);
        }
    }

    // Points this adapter's part registry at the adaptee's, so lookups on either side use one
    // registry. A topic part is resolved through the adaptee by its topic, giving the tree part
    // that shows that topic. Any other argument goes to the inherited lookup.
    public IPart findPart(Object modelOrPart) {
        setPartRegistry(getPartRegistry());
        if (modelOrPart instanceof ITopicPart) {
            return adaptee.findPart(((ITopicPart) modelOrPart).getTopic());
        }
        return super.findPart(modelOrPart);
    }

    public PartRegistry getPartRegistry() {
        return adaptee.getPartRegistry();
    }

    public EditDomain getEditDomain() {
        return adaptee.getEditDomain();
    }

    // With fixed filters this is a no-op; in that case the adaptee's own setFilters override
    // refreshes instead.
    public void setFilters(ViewerFilter[] filters) {
        if(unchangableFilters != null)
            return;
        super.setFilters(filters);
    }
    
    // Fixed filters come first; otherwise the adaptee's current filters are reported.
    public ViewerFilter[] getFilters() {
        if(unchangableFilters != null)
            return unchangableFilters;
        return adaptee.getFilters();
    }

    // The adaptee recomputes its filters, using UPrefs.
    protected void updateFilters() {
        adaptee.updateFilters();
    }

    // The adaptee's control is the Tree built by TaskViewer.internalCreateControl.
    public Tree getTree() {
        return (Tree) adaptee.getControl();
    }

    public Object getFocused() {
        return adaptee.getFocused();
    }

    // Builds a new SheetPart on every call, so two calls never return the same part. Its model is
    // this viewer's IMindMap adapter. When there is none, the ISheet adapter is wrapped in a new
    // MindMap, so the model is never left unset.
    public ISheetPart getSheetPart() {
        SheetPart sheetPart = new SheetPart();
        Object model = getAdapter(IMindMap.class);
        if (model == null) {
            ISheet sheet = (ISheet) getAdapter(ISheet.class);
            model = new MindMap(sheet);
        }
        sheetPart.setModel(model);
        return sheetPart;
    }

    // Reveal services are dropped. The adaptee reads this same registry, so neither viewer gets
    // one. Every other service is installed as usual.
    public void installService(Class<? extends IViewerService> key,
            IViewerService service) {

        if (service instanceof IRevealService)
            return;

        super.installService(key, service);
    }

    // Outline page that uses the adaptee as its tree viewer and wires its tree into the adapter's
    // event dispatcher. Its toolbar and action bars come from the source editor's site.
    private final class MindMapOutlinePageAdapter extends
            EditableMindMapOutlinePage {

        private MindMapOutlinePageAdapter(IGraphicalEditor sourceEditor) {
            super(
                    sourceEditor,
                    /*
                     * Multi-selection tree with scroll bars and a border.
                     */
                    SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        }

        /**
         * Creates the input instance for the page's tree viewer.
         * 
         * @param editor
         *            the source editor (must not be <code>null</code>)
         * @return the input instance for the tree viewer (maybe
         *         <code>null</code>)
         */
        protected Object createEditorTreeViewerInput(IGraphicalEditor editor) {
            // obtain the IMindMap element for the editor's input
            return editor.getEditorInput().getAdapter(IMindMap.class);
        }

        /**
         * Creates an empty {@link MindMapEditDomain}.
         */
        protected EditDomain createEmptyDomain() {
            return new MindMapEditDomain();
        }

        /**
         * Registers the page for the editor's page-changed notifications.
         */
        protected void hookEditor(IGraphicalEditor editor) {
            editor.addPageChangedListener(this);
        }

        /**
         * This implementation adds a toolbar group with the filter action
         * manager for configuring the filters applied to the tree viewer.
         */
        protected void initializeToolbar() {
            // The toolbar belongs to the editor site's action bars (see getActionBars). The group
            // id is checked first, so the group, the filter action and the "additions" separator
            // are added only once, however often this runs.
            IToolBarManager tbm = getActionBars().getToolBarManager();
            if (tbm.find("org.fenbevo.ui.outline.toolBarGroup") == null) { //$NON-NLS-1$

                tbm.add(new Separator("org.fenbevo.ui.outline.toolBarGroup")); //$NON-NLS-1$

                tbm.add(new ShowFiltersManagerAction());
                tbm.add(new Separator());

                tbm.add(new Separator("additions")); //$NON-NLS-1$

                tbm.update(true);
            }
        }

        /**
         * Hands back the adaptee instead of a new viewer. This is what makes the page's tree
         * viewer and the adapter's viewer one object.
         */
        protected TreeViewer createEditorTreeViewer() {
            return MindMapTreeViewerAdapter.this.adaptee;
        }

        protected PageBook createPageBook(Composite parent) {
            // Focus listeners added to the page book are also added to the adaptee's control, so
            // they hear focus changes of the tree inside the book.
            return new PageBook(parent, SWT.NONE) {

                public void addFocusListener(FocusListener listener) {
                    super.addFocusListener(listener);
                    MindMapTreeViewerAdapter.this.adaptee.getControl().addFocusListener(listener);
                }
            };
        }

        /**
         * Returns the action bars obtained from the source editor's site.
         */
        protected IActionBars getActionBars() {
            // Action bars come from the editor's site rather than from a page site.
            return MindMapTreeViewerAdapter.this.editor.getEditorSite().getActionBars();
        }

        /**
         * After the inherited configuration, gives the inner viewer the adapter's root part when
         * one is set.
         */
        protected void configureTreeViewer(ITreeViewer innerViewer) {
            super.configureTreeViewer(innerViewer);
            if (MindMapTreeViewerAdapter.this.getRootPart() != null)
                innerViewer.setRootPart(MindMapTreeViewerAdapter.this.getRootPart());
        }

        /**
         * Column setup runs first, then the dispatcher gets its control and the EventHandler
         * registers on it. Drag-and-drop is installed next, and the dispatcher is activated last.
         * The EventHandler is kept in no field; the control's listener lists hold it.
         */
        protected void hookViewerControl(IViewer viewer, Control control) {
            super.hookViewerControl(viewer, control);
            ColumnProviders.onTreeSetup(control, viewer);
            MindMapTreeViewerAdapter.this.getEventDispatcher().setControl(control);
            new EventHandler(control, MindMapTreeViewerAdapter.this.getEventDispatcher());
            MindMapTreeViewerAdapter.this.setDndSupport(MindMapUI.getMindMapDndSupport());
            MindMapTreeViewerAdapter.this.getEventDispatcher().activate();
        }

        /**
         * Push-button toolbar action that opens the filters preference page. The enabled and
         * disabled icons use the same image key and differ only in the boolean flag.
         */
        private class ShowFiltersManagerAction extends Action {

            public ShowFiltersManagerAction() {
                super(Messages.ShowFilters_text, AS_PUSH_BUTTON);
                setId("org.fenbevo.ui.showFilterManager"); //$NON-NLS-1$
                setToolTipText(Messages.ShowFilters_toolTip);
                setImageDescriptor(MindMapUI.getImages().get(
                        "add_theme.gif", true)); //$NON-NLS-1$
                setDisabledImageDescriptor(MindMapUI.getImages().get(
                        "add_theme.gif", false)); //$NON-NLS-1$
            }

            /**
             * No parent shell is given. The null list of displayed ids lets the dialog show all
             * pages, with the filters page selected.
             */
            public void run() {
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(
                                null,
                                FiltersPrefPage.ID, null, null);
                dialog.open();
            }

        }

    }

    // Turns SWT events on the tree control into dispatcher calls; the constructor registers it for
    // every listener type it implements.
    private static class EventHandler implements MouseMoveListener,
            MouseListener, KeyListener, TraverseListener, FocusListener,
            MouseTrackListener, Listener {

        private final PartsEventDispatcher dispatcher;

        EventHandler(Control control, PartsEventDispatcher dispatcher) {
            this.dispatcher = dispatcher;
            control.addMouseMoveListener(this);
            control.addMouseListener(this);
            control.addKeyListener(this);
            control.addTraverseListener(this);
            control.addFocusListener(this);
            control.addMouseTrackListener(this);
            control.addListener(SWT.MouseVerticalWheel, this);
            control.addListener(SWT.MouseDoubleClick, this);
        }

        public void mouseMove(MouseEvent e) {
            getDispatcher().dispatchMouseMoved(e);
        }

        /**
         * Left empty because double clicks reach the dispatcher through the untyped
         * SWT.MouseDoubleClick listener in handleEvent; handling them here as well would dispatch
         * them twice.
         */
        public void mouseDoubleClick(MouseEvent e) {

        }

        public void mouseDown(MouseEvent e) {
            getDispatcher().dispatchMousePressed(e);
        }

        public void mouseUp(MouseEvent e) {
            getDispatcher().dispatchMouseReleased(e);
        }

        public void keyPressed(KeyEvent e) {
            getDispatcher().dispatchKeyPressed(e);
        }

        public void keyReleased(KeyEvent e) {
            getDispatcher().dispatchKeyReleased(e);
        }

        public void keyTraversed(TraverseEvent e) {
            // Marks the traversal as allowed before dispatch, so it goes ahead unless a dispatched
            // handler sets doit back to false.
            e.doit = true;
            getDispatcher().dispatchKeyTraversed(e);
        }

        public void focusGained(FocusEvent e) {
            getDispatcher().dispatchFocusGained(e);
        }

        public void focusLost(FocusEvent e) {
            getDispatcher().dispatchFocusLost(e);
        }

        public void mouseEnter(MouseEvent e) {
            getDispatcher().dispatchMouseEntered(e);
        }

        public void mouseExit(MouseEvent e) {
            getDispatcher().dispatchMouseExited(e);
        }

        public void mouseHover(MouseEvent e) {
            getDispatcher().dispatchMouseHover(e);
        }

        /**
         * Wheel events are passed on as raw events. A double click is wrapped in a MouseEvent for
         * the dispatcher, and the event's doit flag is then cleared.
         */
        public void handleEvent(Event event) {
            if (event.type == SWT.MouseVerticalWheel) {
                getDispatcher().dispatchMouseWheelScrolled(event);
            } else if (event.type == SWT.MouseDoubleClick) {
                getDispatcher().dispatchMouseDoubleClicked(new MouseEvent(event));
                event.doit = false;
            }

        }

        private PartsEventDispatcher getDispatcher() {
            return dispatcher;
        }

    }
}
