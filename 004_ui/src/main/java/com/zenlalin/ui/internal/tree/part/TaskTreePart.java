/*
 * Adapts a topic to one node of an SWT tree so that mind-map machinery (edit policies, requests,
 * core events and style selection) can drive a plain tree instead of a drawn diagram. Core events
 * from the topic go into handleCoreEvent, which refreshes the node, updates filter exceptions or
 * notifies a perspective helper, and then passes the event on to the superclass. Requests go into
 * handleRequest, which answers left and right navigation itself, swallows next, previous, up and
 * down, and applies folding straight to the tree items. Redrawing goes through updateView, which
 * pushes text, images, check state, colours and font from the column providers and the style
 * selector onto the TreeItem. Graphical-part methods that a tree node cannot honour return
 * placeholders or throw UnsupportedOperationException.
 */
package com.zenlalin.ui.internal.tree.part;

import com.zenlalin.ui.Activator;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.TaskManagerWorkflowUI;
import com.zenlalin.ui.internal.ColumnProviders;
import com.zenlalin.ui.internal.ISeparator;
import com.zenlalin.ui.internal.TopicTreeDecoration;
import com.zenlalin.ui.internal.tree.TreeTopicStyleSelector;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.AncestorListener;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CoordinateListener;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.FocusEvent;
import org.eclipse.draw2d.FocusListener;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IClippingStrategy;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.KeyEvent;
import org.eclipse.draw2d.KeyListener;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IDecorator;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.command.Command;
import org.fenbevo.gef.draw2d.decoration.IShapeDecoration;
import org.fenbevo.gef.graphicalpolicy.IStyleSelector;
import org.fenbevo.gef.part.IGraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.IRequestHandler;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.gef.policy.NullEditPolicy;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.gef.ui.actions.ActionRegistry;
import org.fenbevo.gef.ui.actions.IActionRegistry;
import org.fenbevo.ui.actions.MindMapActionFactory;
import org.fenbevo.ui.commands.ModifyFoldedCommand;
import org.fenbevo.ui.internal.editpolicies.ExtendablePolicy;
import org.fenbevo.ui.internal.outline.TopicTreePart;
import org.fenbevo.ui.internal.prefs.FiltersService;
import org.fenbevo.ui.mindmap.IBranchPart;
import org.fenbevo.ui.mindmap.IIconTipPart;
import org.fenbevo.ui.mindmap.IImagePart;
import org.fenbevo.ui.mindmap.IMarkerPart;
import org.fenbevo.ui.mindmap.INumberingPart;
import org.fenbevo.ui.mindmap.ITitleTextPart;
import org.fenbevo.ui.mindmap.ITopicPart;
import org.fenbevo.ui.style.StyleUtils;
import org.fenbevo.ui.style.TextStyleData;

/**
 * Represents a part (node) inside the main tree in the Tasks tab
 */
@SuppressWarnings({"rawtypes"})
public class TaskTreePart extends TopicTreePart implements
        ITopicPart, IGraphicalEditPart {
    
    @SuppressWarnings({"unused"})
    private static final String EXPANDED_TOPICS = "com.zenlalin.ui.tree.expanded";

    // Created lazily by getActionRegistry on first use and null until then. Once set, it is kept
    // for the life of the part.
    private IActionRegistry actionRegistry = null;

    /**
     * Creates an instance of {@link TaskTreePart} for a given {@link ITopic}
     * associated with this part
     * 
     * @param topic the topic associated with the part
     */
    public TaskTreePart(ITopic topic) {
        // The topic is passed straight to the superclass, and no state of this class is set here,
        // so the action registry stays null until it is first requested.
        super(topic);
    }

    /**
     * Register this tree part model
     */
    @Override
    protected void register() {
        // The superclass registration runs first, and then the topic is also registered as a model
        // of this part.
        super.register();
        registerModel(getTopic());
    }
    
    @Override
    protected void registerCoreEvents(ICoreEventRegister register) {
        // Adds the event types that handleCoreEvent branches on: marker reference changes refresh
        // this node and its parent, and style changes trigger update. topicFolded is subscribed
        // but not branched on here, so it reaches only the superclass handler.
        super.registerCoreEvents(register);
        register.register("markerRefAdd");
        register.register("markerRefRemove");
        register.register("style");
        register.register("topicFolded");
        // Column providers add whatever event types their columns depend on for this model.
        ColumnProviders.registerCoreEvents(register, getModel());
    }
    
    public void handleCoreEvent(CoreEvent event) {
        String type = event.getType();
        if ("topicAdd".equals(type)) {
            // The active page's perspective id decides which perspective helper, if any, is told
            // about the new child. The id is read before the event target is checked.
            IWorkbenchPage page = PlatformUI.getWorkbench().
                    getActiveWorkbenchWindow().getActivePage();
            String id = page.getPerspective().getId();
            ITopic parentTopic;
            if (event.getTarget() instanceof ITopic) {
                parentTopic = (ITopic) event.getTarget();
                // The activator's workflow must be a TaskManagerWorkflowUI, or this cast fails.
                IPerspectiveHelper helper = ((TaskManagerWorkflowUI) Activator
                        .getDefault().getWorkflow()).getPerspectiveHelper(id);
                if (helper != null)
                    helper.handleTopicAdd(parentTopic);
                
                // The parent topic is added as a filter exception for this part's viewer. The
                // helper call is skipped when no helper is registered for the perspective, but
                // this step is not.
                FiltersService.getInstance().addFiltersException(
                        getSite().getViewer(), parentTopic);
            }
        } else if ("topicRemove".equals(type)) {
            // Removal drops the filter exception for the event target without checking that the
            // target is an ITopic.
            FiltersService.getInstance().removeFiltersException(
                    getSite().getViewer(), event.getTarget());
        } else if ("markerRefAdd".equals(type)
                    || "markerRefRemove".equals(type)) {
            // When a parent exists, it is refreshed before this node. A part with no parent
            // refreshes only itself.
            IPart parent = getParent();
            if (parent != null) {
                parent.refresh();
            }
            refresh();
        } else if ("style".equals(type)) {
            // Style changes go through update rather than refresh.
            update();
        } else if ("topicHyperlink".equals(type)) {
            // A hyperlink cleared from the topic (new value null) removes the open-hyperlink
            // action from this part's own registry. Setting a hyperlink does nothing here.
            if (event.getNewValue() == null)
                getActionRegistry().removeAction(
                    MindMapActionFactory.OPEN_HYPERLINK.getId());
        }
        
        // Every event, whether or not it was handled above, is passed to the superclass
        // afterwards.
        super.handleCoreEvent(event);
    }

    public void handleRequest(Request request, String role) {
        String type = request.getType();
        if ("navigate next".equals(type)
                || "navigate previous".equals(type)
                || "navigate down".equals(type)
                || "navigate up".equals(type)) {
            // Sequential and vertical navigation requests return at once: no result is set, and
            // the superclass never sees them.
            return;
        } else if ("navigate left".equals(type)) {
            // Left navigation moves to the parent of the request's primary target, not of this
            // part. A target with no parent leaves the request without a result.
            IPart part = request.getPrimaryTarget();
            IPart parent = part.getParent();
            if (parent != null) {
                setNavigationResult(request, Arrays.asList(parent));
            }
        } else if ("navigate right".equals(type)) {
            IPart part = request.getPrimaryTarget();
            // Right navigation moves to the target's first child. For a leaf, the request is left
            // without a navigation result.
            IPart firstChild = part.getChildren().isEmpty() ? null
                    : (IPart) part.getChildren().get(0);
            if (firstChild != null) {
                setNavigationResult(request, Arrays.asList(firstChild));
            }
        } else if ("extend".equals(type)
                || "extend all".equals(type)
                || "collapse".equals(type)
                || "collapse all".equals(type)) {
            // All four folding requests use a one-off ExtendablePolicy with two overrides. The
            // first collects only parts that have children, and the second expands or collapses
            // the TreeItems directly.
            ExtendablePolicy policy = new ExtendablePolicy() {
                // Collects, in depth-first pre-order, each given part that has children, and
                // recurses into descendants when includeSubpart is set. Example: for a part A with
                // children B (a leaf) and C (which has a child D), the result is [A, C] with
                // recursion and [A] without. Every part must be a TaskTreePart, or the cast fails.
                protected List<IPart> getAllFoldableParts(IViewer viewer,
                        List<? extends IPart> parts, boolean includeSubpart) {
                    // The initial capacity is only an estimate, doubled when descendants are
                    // included. The list grows as needed.
                    List<IPart> list = new ArrayList<IPart>(parts.size()
                            * (includeSubpart ? 2 : 1));
                    for (IPart part : parts) {
                        TaskTreePart treePart = (TaskTreePart) part;
                        List children = treePart.getChildren();
                        if (!children.isEmpty()) {
                            list.add(treePart);
                        }
                        if (includeSubpart) {
                            List<IPart> subList = getAllFoldableParts(viewer,
                                    children, includeSubpart);
                            list.addAll(subList);
                        }
                    }
                    return list;
                }

                // For a folding command, each source's TreeItem is expanded or collapsed in place.
                // If at least one source had a tree part, the superclass saveAndRun is skipped, so
                // the command itself is never run.
                protected void saveAndRun(Command command, EditDomain domain) {
                    if (command instanceof ModifyFoldedCommand) {
                        // The command's new value is a folded flag and must be a non-null Boolean.
                        // Example: folded=true gives expand=false, which collapses the items.
                        boolean expand = !(Boolean) ((ModifyFoldedCommand) command)
                                .getNewValue();
                        IViewer viewer = domain.getViewer();
                        // Records whether any source mapped to a tree part. If none did, the
                        // command falls through to normal execution below.
                        boolean expanded = false;
                        for (Object source : ((ModifyFoldedCommand) command)
                                .getSources()) {
                            // Sources are model objects, so each is mapped back to its part in the
                            // viewer. Only tree parts have a TreeItem widget to expand.
                            IPart part = viewer.findPart(source);
                            if (part instanceof ITreePart) {
                                TreeItem item = (TreeItem) ((ITreePart) part)
                                        .getWidget();
                                item.setExpanded(expand);
                                expanded = true;
                            }
                        }
                        // Folding was applied directly to the tree items
                        if (expanded) {
                            return;
                        }
                    }
                    // Non-folding commands, and folding commands with no matching tree parts, are
                    // run the normal way.
                    super.saveAndRun(command, domain);
                }
            };
            // A fresh policy is built for each request, so it carries no state from one request to
            // the next.
            policy.handle(request);
        } else {
            // Every other request type goes to the superclass with the same role.
            super.handleRequest(request, role);
        }
    }
    
    // Picks the pre-order successor when next is true and the predecessor otherwise.
    private IPart findNextOrPrevTopic(IPart part, boolean next) {
        if (next) {
            return getNextPart(part);
        } else {
            return getPrevPart(part);
        }
    }
    // A null part gives null. Otherwise the successor is the part's first child when it has one,
    // or else whatever getNextSiblingOrParent finds by climbing.
    private IPart getNextPart(IPart part) {
        if (part == null) {
            return null;
        }
        if (!part.getChildren().isEmpty()) {
            return part.getChildren().get(0);
        }
        return getNextSiblingOrParent(part);
    }

    // Climbs until some level has a following sibling. A part whose parent is the root part
    // returns the root's first child instead. Example: with root R holding A (which has child A1)
    // and B, the successor of A is A1, and the successor of either A1 or B is A.
    private IPart getNextSiblingOrParent(IPart part) {
        IPart parent = part.getParent();
        if (parent instanceof IRootPart) {
            return getNextPart(part.getParent());
        }

        List children = parent.getChildren();
        int index = children.indexOf(part);
        // The index must be below the last position, so the last child climbs to its parent's
        // level. A part not found in its parent's children (index -1) climbs as well.
        if (index >= 0 && index < children.size() - 1) {
            return (IPart) children.get(index + 1);
        }
        return getNextSiblingOrParent(parent);
    }

    // Returns the part's own last child when it has children. Otherwise it returns whatever
    // getPrevSiblingOrParent finds.
    private IPart getPrevPart(IPart part) {
        List children = part.getChildren();
        if (!children.isEmpty()) {
            return (IPart) children.get(children.size() - 1);
        }
        return getPrevSiblingOrParent(part);
    }

    // Mirrors getNextSiblingOrParent. A part with an earlier sibling gets that sibling, and a
    // first child climbs to its parent's level. A part directly under the root part gets the
    // root's last child through getPrevPart.
    private IPart getPrevSiblingOrParent(IPart part) {
        IPart parent = part.getParent();
        if (parent instanceof IRootPart) {
            return getPrevPart(part.getParent());
        }

        List children = parent.getChildren();
        int index = children.indexOf(part);
        if (index > 0 && index < children.size()) {
            return (IPart) children.get(index - 1);
        }

        return getPrevSiblingOrParent(parent);
    }

    // The parts are stored as an array under the navigationResult key. An empty list leaves any
    // earlier result untouched.
    private void setNavigationResult(Request request, List<? extends IPart> parts) {
        if (!parts.isEmpty()) {
            request.setResult("navigationResult", parts
                    .toArray(new IPart[parts.size()]));
        }
    }
    
    protected void declareEditPolicies(IRequestHandler target) {
        super.declareEditPolicies(target);
        // Most roles are bound to policy ids, while selection gets the shared NullEditPolicy
        // instance.
        target.installEditPolicy("creatable role",
                "org.fenbevo.ui.editPolicy.topicCreatable");
        target.installEditPolicy("selectable role",
                NullEditPolicy.getInstance());
        target.installEditPolicy("deletable role",
                "org.fenbevo.ui.editPolicy.deletable");
        target.installEditPolicy("editable role",
                "org.fenbevo.ui.editPolicy.editable");
        target.installEditPolicy("modifiable role",
                "org.fenbevo.ui.editPolicy.modifiable");
        target.installEditPolicy("navigable role",
                "org.fenbevo.ui.editPolicy.topicNavigable");
        target.installEditPolicy("drop target role",
                "org.fenbevo.ui.editPolicy.dropTarget");
        target.installEditPolicy("extendable role",
                "org.fenbevo.ui.editPolicy.extendable");
        target.installEditPolicy("sortable role",
                "org.fenbevo.ui.editPolicy.topicSortable");
        // The root topic and summary topics are not given the movable role.
        if (!isCentral() && !"summary".equals(getTopic().getType())) {
            target.installEditPolicy("movable role",
                    "org.fenbevo.ui.editPolicy.topicMovable");
        }
    }
    
    private boolean isCentral() {
        // Central means the topic reports itself as root.
        return getTopic().isRoot();
    }
    
    private boolean isChecked() {
        // The tree item's check state comes from the column providers, not from a field of the
        // topic.
        return ColumnProviders.isChecked(getModel());
    }
    
    public IActionRegistry getActionRegistry() {
        // The registry is built on the first call and parented to the registry the viewer keeps
        // under its actions property. If the site has no viewer at that moment, the registry keeps
        // no parent for the rest of the part's life, because the parent is set only here.
        if (actionRegistry == null) {
            actionRegistry = new ActionRegistry();
            IViewer viewer = getSite().getViewer();
            if (viewer != null) {
                IActionRegistry mainRegistry = (IActionRegistry) viewer.getProperties()
                        .get("actions");
                actionRegistry.setParent(mainRegistry);
            }
        }
        return actionRegistry;
    }
    
    protected boolean needsVisibleOnCreating() {
      // True for the root topic, for parts whose parent model is a separator, and for parts
      // directly under the root topic. Deeper parts return false.
      if (getTopic().isRoot()) {
          return true;
      }

      // A non-root topic reaching this line must have a parent part, since getParent() is
      // dereferenced here.
      Object parentModel = getParent().getModel();
      if (parentModel instanceof ISeparator
              || (parentModel instanceof ITopic && ((ITopic) parentModel)
                      .isRoot())) {
          return true;
      }

      return false;
    }

    protected void updateView() {
        // The superclass update runs first. Then column-provider text and images, check state,
        // colours and font are applied, and each step checks isValidTreeItem before touching the
        // widget.
        super.updateView();
        if (isValidTreeItem()) {
            ((TreeItem) getWidget()).setText(ColumnProviders.getText(getModel()));
            ((TreeItem) getWidget()).setImage(ColumnProviders.getImages(getModel()));
        }
        setWidgetChecked(isChecked());
        setWidgetBackground(getBackground());
        setWidgetForeground(getForeground());
        setFont();
    }
    
    private void setWidgetChecked(boolean checked) {
        if (isValidTreeItem()) {
            ((TreeItem) getWidget()).setChecked(checked);
        }
    }
    
    // A null colour leaves the item's current background unchanged rather than resetting it.
    private void setWidgetBackground(Color color) {
        if (color != null && isValidTreeItem())
            ((TreeItem) getWidget()).setBackground(color);
    }
    
    // A null colour leaves the item's current foreground unchanged rather than resetting it.
    private void setWidgetForeground(Color color) {
        if (color != null && isValidTreeItem())
            ((TreeItem) getWidget()).setForeground(color);
    }
    
    @SuppressWarnings({ "deprecation" })
    private void setFont() {
        // Merges the tree's own font with the topic's text style but keeps the tree font's height,
        // so the style can change other attributes but not the size. Example: a 9-point tree font
        // with a 14-point topic style yields a 9-point item font.
        if (!isValidTreeItem())
            return;
        
        IStyleSelector styleSelector = (IStyleSelector) getAdapter(
                IStyleSelector.class);
        // Only the first FontData of the tree's font is used as the base style.
        TextStyleData baseStyle = new TextStyleData(
                ((TreeItem) getWidget()).getParent().getFont().getFontData()[0]);
        TextStyleData finalStyle = StyleUtils.getTextStyleData(
                this, styleSelector, baseStyle);
        finalStyle.height = baseStyle.height;
        ((TreeItem) getWidget()).setFont(finalStyle.createFont());
    }

    private Color getForeground() {
        // The decoration's fill colour takes precedence over the user's fo:color style value. With
        // neither set, the result is null and the foreground is left unchanged.
        IShapeDecoration d = new TopicTreeDecoration(getTopic());
        Color color = d.getFillColor();
        if (color != null) {
            return color;
        }
        return getColor("fo:color");
    }
    
    private Color getBackground() {
        // The background comes only from the user's svg:fill value and is null when that is unset.
        return getColor("svg:fill");
    }
    
    private Color getColor(String property) {
        // Reads the value through getUserValue of the tree style selector and converts it to a
        // Color. A missing value gives null.
        IStyleSelector styleSelector = (IStyleSelector) getAdapter(
                IStyleSelector.class);
        String value = styleSelector.getUserValue(this, property);
        if (value != null) {
            return StyleUtils.convertColor(property, value);
        }
        return null;
    }

    public Object getAdapter(Class key) {
        // Any key that ITopic is assignable to, such as ITopic or Object, returns the topic. Style
        // queries get the shared tree style selector, action lookups get the lazily built
        // registry, and everything else goes to the superclass.
        if (key.isAssignableFrom(ITopic.class)) {
            return getTopic();
        }
        if (key == IStyleSelector.class) {
            return TreeTopicStyleSelector.INSTANCE;
        }
        if (key == IActionRegistry.class) {
            return getActionRegistry();
        }
        return super.getAdapter(key);
    }
    
    protected Object[] getFilteredModelChildren(IViewer viewer,
            Object parentModel, Object[] children) {
        // Filters run in sequence, each on the previous filter's output. A filter that is also an
        // IPartListener receives this part as the parent element, and any other filter receives
        // the parent model. A null or empty filter array returns the children unchanged.
        ViewerFilter[] filters = viewer.getFilters();
        if (filters != null && filters.length > 0) {
            for (ViewerFilter filter : filters) {
                if (filter instanceof IPartListener) {
                    // The cast requires the IViewer to also be a JFace Viewer.
                    children = filter.filter((Viewer) viewer, this, children);
                } else {
                    children = filter.filter((Viewer) viewer, parentModel, children);
                }
            }
            return children;
        }
        return children;
    }

    public Rectangle getBounds() {
        // The TreeItem's rectangle, which SWT gives relative to the tree, is copied into a draw2d
        // Rectangle. A missing or disposed item gives null.
        TreeItem item = (TreeItem) getWidget();
        if (item != null && !item.isDisposed()) {
            return new Rectangle(item.getBounds());
        }
        return null;
    }
    
    /////// Blank methods ///////
    public IFigure getFigure() {
        // A new inert figure is returned on every call, so nothing set on one figure persists into
        // the next. Only getBounds carries real data. The other queries return null, false, or
        // true for enabled, showing and visible.
        return new IFigure() {
            public void add(IFigure child, Object constraint, int index) {
                
            }
            public void add(IFigure child, Object constraint) {
                
            }
            public void add(IFigure child, int index) {
                
            }
            public void add(IFigure child) {
                
            }
            public void addAncestorListener(AncestorListener listener) {
                
            }
            public void addCoordinateListener(CoordinateListener listener) {
                
            }
            public void addFigureListener(FigureListener listener) {
                
            }
            public void addFocusListener(FocusListener listener) {
                
            }
            public void addKeyListener(KeyListener listener) {
                
            }
            public void addLayoutListener(LayoutListener listener) {
                
            }
            public void addMouseListener(MouseListener listener) {
                
            }
            public void addMouseMotionListener(MouseMotionListener listener) {
                
            }
            public void addNotify() {
                
            }
            public void addPropertyChangeListener(String property,
                    PropertyChangeListener listener) {
                
            }
            public void addPropertyChangeListener(PropertyChangeListener listener) {
                
            }
            // Hit testing never matches, so callers that locate points through this figure find
            // nothing.
            public boolean containsPoint(int x, int y) {
                return false;
            }
            public boolean containsPoint(Point p) {
                return false;
            }
            public void erase() {
                
            }
            public IFigure findFigureAt(int x, int y) {
                return null;
            }
            public IFigure findFigureAt(Point where) {
                return null;
            }
            public IFigure findFigureAt(int x, int y, TreeSearch search) {
                return null;
            }
            public IFigure findFigureAtExcluding(int x, int y,
                    Collection excludeSet) {
                return null;
            }
            public IFigure findMouseEventTargetAt(int x, int y) {
                return null;
            }
            public Border getBorder() {
                return null;
            }
            public Color getBackgroundColor() {
                return null;
            }
            // The bounds follow the tree item as it is at call time and are null once the item is
            // disposed.
            public Rectangle getBounds() {
                return TaskTreePart.this.getBounds();
            }
            // Returns null rather than an empty list, so callers iterating the children must check
            // for null.
            public List getChildren() {
                return null;
            }
            public IClippingStrategy getClippingStrategy() {
                return null;
            }
            public Rectangle getClientArea() {
                return null;
            }
            public Rectangle getClientArea(Rectangle rect) {
                return null;
            }
            public Cursor getCursor() {
                return null;
            }
            public Font getFont() {
                return null;
            }
            public Color getForegroundColor() {
                return null;
            }
            public Insets getInsets() {
                return null;
            }
            public LayoutManager getLayoutManager() {
                return null;
            }
            public Color getLocalBackgroundColor() {
                return null;
            }
            public Color getLocalForegroundColor() {
                return null;
            }
            public Dimension getMaximumSize() {
                return null;
            }
            public Dimension getMinimumSize() {
                return null;
            }
            public Dimension getMinimumSize(int wHint, int hHint) {
                return null;
            }
            public IFigure getParent() {
                return null;
            }
            public Dimension getPreferredSize() {
                return null;
            }
            public Dimension getPreferredSize(int wHint, int hHint) {
                return null;
            }
            public Dimension getSize() {
                return null;
            }
            public IFigure getToolTip() {
                return null;
            }
            public UpdateManager getUpdateManager() {
                return null;
            }
            public void handleFocusGained(FocusEvent event) {
                
            }
            public void handleFocusLost(FocusEvent event) {
                
            }
            public void handleKeyPressed(KeyEvent event) {
                
            }
            public void handleKeyReleased(KeyEvent event) {
                
            }
            public void handleMouseDoubleClicked(MouseEvent event) {
                
            }
            public void handleMouseDragged(MouseEvent event) {
                
            }
            public void handleMouseEntered(MouseEvent event) {
                
            }
            public void handleMouseExited(MouseEvent event) {
                
            }
            public void handleMouseHover(MouseEvent event) {
                
            }
            public void handleMouseMoved(MouseEvent event) {
                
            }
            public void handleMousePressed(MouseEvent event) {
                
            }
            public void handleMouseReleased(MouseEvent event) {
                
            }
            public EventDispatcher internalGetEventDispatcher() {
                return null;
            }
            public void invalidate() {
                
            }
            public void invalidateTree() {
                
            }
            public boolean intersects(Rectangle r) {
                return false;
            }
            public boolean isCoordinateSystem() {
                return false;
            }
            public boolean isEnabled() {
                return true;
            }
            public boolean isFocusTraversable() {
                return false;
            }
            public boolean isMirrored() {
                return false;
            }
            public boolean isOpaque() {
                return false;
            }
            public boolean isRequestFocusEnabled() {
                return false;
            }
            public boolean isShowing() {
                return true;
            }
            public boolean isVisible() {
                return true;
            }
            public boolean hasFocus() {
                return false;
            }
            public void paint(Graphics graphics) {
                
            }
            public void removeAncestorListener(AncestorListener listener) {
                
            }
            public void removeCoordinateListener(CoordinateListener listener) {
                
            }
            public void removeFigureListener(FigureListener listener) {
                
            }
            public void removeFocusListener(FocusListener listener) {
                
            }
            public void removeKeyListener(KeyListener listener) {
                
            }
            public void removeLayoutListener(LayoutListener listener) {
                
            }
            public void removeMouseListener(MouseListener listener) {
                
            }
            public void removeMouseMotionListener(MouseMotionListener listener) {
                
            }
            public void removeNotify() {
                
            }
            public void removePropertyChangeListener(PropertyChangeListener listener) {
                
            }
            public void removePropertyChangeListener(String property,
                    PropertyChangeListener listener) {
                
            }
            public void remove(IFigure figure) {
                
            }
            public void repaint() {
                
            }
            public void repaint(int x, int y, int w, int h) {
                
            }
            public void repaint(Rectangle rect) {
                
            }
            public void requestFocus() {
                
            }
            public void revalidate() {
                
            }
            public void setBackgroundColor(Color bg) {
                
            }
            public void setBorder(Border border) {
                
            }
            public void setBounds(Rectangle rect) {
                
            }
            public void setClippingStrategy(IClippingStrategy strategy) {
                
            }
            public void setConstraint(IFigure child, Object constraint) {
                
            }
            public void setCursor(Cursor cursor) {
                
            }
            public void setEnabled(boolean enabled) {
                
            }
            public void setFocusTraversable(boolean focusTraversable) {
                
            }
            public void setFont(Font f) {
                
            }
            public void setForegroundColor(Color fg) {
                
            }
            public void setLayoutManager(LayoutManager manager) {
                
            }
            public void setLocation(Point p) {
                
            }
            public void setMaximumSize(Dimension size) {
                
            }
            public void setMinimumSize(Dimension size) {
                
            }
            public void setOpaque(boolean opaque) {
                
            }
            public void setParent(IFigure parent) {
                
            }
            public void setPreferredSize(Dimension size) {
                
            }
            public void setRequestFocusEnabled(boolean requestFocusEnabled) {
                
            }
            public void setSize(Dimension size) {
                
            }
            public void setSize(int w, int h) {
                
            }
            public void setToolTip(IFigure figure) {
                
            }
            public void setVisible(boolean visible) {
                
            }
            public void translate(int x, int y) {
                
            }
            public void translateFromParent(Translatable t) {
                
            }
            public void translateToAbsolute(Translatable t) {
                
            }
            public void translateToParent(Translatable t) {
                
            }
            public void translateToRelative(Translatable t) {
                
            }
            public void validate() {
                
            }
        };
    }
    public IFigure getContentPane() {
        // A tree node has no content pane, and this call throws.
        throw new UnsupportedOperationException();
    }
    public IDecorator getDecorator() {
        // No decorator exists for a tree node, and this call throws.
        throw new UnsupportedOperationException();
    }
    public IFigure findTooltipAt(Point pos) {
        // Tooltip lookup returns null instead of throwing, unlike the other position queries.
        return null;
    }
    public IPart findAt(Point pos) {
        // Position-based part lookup throws for tree nodes, with or without a search condition.
        throw new UnsupportedOperationException();
    }
    
    public IPart findAt(Point pos, IViewer.IPartSearchCondition condition) {
        throw new UnsupportedOperationException();
    }
    
    public Cursor getCursor(Point pos) {
        // The position is ignored. The result is whatever cursor the owning tree currently has,
        // which may be null when it uses the default.
        Tree tree = ((TreeItem) getWidget()).getParent();
        return tree.getCursor();
    }
    
    public boolean containsPoint(Point target) {
        // Point containment throws rather than consulting getBounds.
        throw new UnsupportedOperationException();
    }
    
    public IBranchPart getOwnerBranch() {
        // A tree node belongs to no branch, so callers get null and must handle it.
        return null;
    }
    
    public ITitleTextPart getTitle() {
        // The title, marker, icon tip, image and numbering accessors below all throw
        // UnsupportedOperationException, so generic topic-part code must not call them on this
        // part.
        throw new UnsupportedOperationException();
    }
    public List<IMarkerPart> getMarkers() {
        throw new UnsupportedOperationException();
    }
    public List<IIconTipPart> getIconTips() {
        throw new UnsupportedOperationException();
    }
    public IImagePart getImagePart() {
        throw new UnsupportedOperationException();
    }
    public INumberingPart getNumberingPart() {
        throw new UnsupportedOperationException();
    }
    public String getNumberingText() {
        throw new UnsupportedOperationException();
    }
    public String getFullNumberingText() {
        throw new UnsupportedOperationException();
    }
}
