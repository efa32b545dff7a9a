// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.IPartSite;
import org.fenbevo.gef.part.IRequestHandler;
import org.fenbevo.gef.policy.IEditPolicy;
import org.fenbevo.gef.policy.PolicyRegistry;

/**
 * A part shown as a TreeItem: its child items are made by the viewer's part
 * factory for the model children that pass the viewer's filters.
 */
@SuppressWarnings({ "rawtypes" })
public abstract class TreePart implements ITreePart, IRequestHandler {

    private Object model;

    private IPart parent;

    private final List<IPart> children = new ArrayList<IPart>();

    private Widget widget;

    private final List<Object> registeredModels = new ArrayList<Object>();

    private final Map<String, IEditPolicy> policies = new HashMap<String, IEditPolicy>();

    private final Map<String, String> policyIds = new HashMap<String, String>();

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public IPart getParent() {
        return parent;
    }

    public void setParent(IPart parent) {
        this.parent = parent;
    }

    public List<IPart> getChildren() {
        return children;
    }

    public IPartSite getSite() {
        return parent == null ? null : parent.getSite();
    }

    public Widget getWidget() {
        return widget;
    }

    protected String getText() {
        return model == null ? "" : model.toString(); //$NON-NLS-1$
    }

    protected Object[] getModelChildren(Object model) {
        return new Object[0];
    }

    protected Object[] getFilteredModelChildren(IViewer viewer,
            Object parentModel, Object[] children) {
        for (ViewerFilter filter : viewer.getFilters())
            children = filter.filter((Viewer) viewer, parentModel, children);
        return children;
    }

    // ---- life cycle

    /** Makes the item at index of the parent's widget and builds the part. */
    void addNotify(Widget parentWidget, int index) {
        TreeItem item = parentWidget instanceof Tree ? new TreeItem(
                (Tree) parentWidget, SWT.NONE, index) : new TreeItem(
                (TreeItem) parentWidget, SWT.NONE, index);
        item.setData(this);
        widget = item;
        if (needsVisibleOnCreating() && parentWidget instanceof TreeItem) {
            // expand from the top: a tree can't expand an item under a collapsed one
            List<TreeItem> ancestors = new ArrayList<TreeItem>();
            for (TreeItem p = (TreeItem) parentWidget; p != null; p = p.getParentItem())
                ancestors.add(0, p);
            for (TreeItem p : ancestors)
                p.setExpanded(true);
        }
        register();
        installModelListeners();
        declareEditPolicies(this);
        refresh();
    }

    /** Takes the part and its children out of the viewer and disposes the item. */
    void removeNotify() {
        for (IPart child : new ArrayList<IPart>(children))
            ((TreePart) child).removeNotify();
        children.clear();
        uninstallModelListeners();
        unregister();
        if (widget != null && !widget.isDisposed())
            widget.dispose();
        widget = null;
        setParent(null);
    }

    protected void register() {
        registerModel(getModel());
    }

    protected void registerModel(Object model) {
        IPartSite site = getSite();
        if (site != null && model != null) {
            site.getViewer().getPartRegistry().register(model, this);
            registeredModels.add(model);
        }
    }

    protected void unregister() {
        IPartSite site = getSite();
        if (site != null) {
            for (Object m : registeredModels)
                site.getViewer().getPartRegistry().unregister(m, this);
        }
        registeredModels.clear();
    }

    protected void installModelListeners() {
    }

    protected void uninstallModelListeners() {
    }

    protected void declareEditPolicies(IRequestHandler target) {
    }

    // ---- view

    public void refresh() {
        refreshChildren();
        updateView();
    }

    public void update() {
        updateView();
    }

    protected void updateView() {
        if (isValidTreeItem())
            ((TreeItem) widget).setText(getText());
    }

    protected boolean isValidTreeItem() {
        return widget instanceof TreeItem && !widget.isDisposed();
    }

    protected boolean needsVisibleOnCreating() {
        return false;
    }

    /**
     * Keeps the child parts whose models are still there in the same place,
     * removes the others and makes parts for the new models.
     */
    protected void refreshChildren() {
        IPartSite site = getSite();
        if (site == null || widget == null || widget.isDisposed())
            return;
        IViewer viewer = site.getViewer();
        Object[] models = getFilteredModelChildren(viewer, getModel(),
                getModelChildren(getModel()));
        List<Object> wanted = new ArrayList<Object>(models.length);
        for (Object m : models) {
            if (m != null)
                wanted.add(m);
        }
        for (IPart child : new ArrayList<IPart>(children)) {
            if (!containsSame(wanted, child.getModel()))
                removeChild(child);
        }
        IPartFactory factory = viewer.getPartFactory();
        for (int i = 0; i < wanted.size(); i++) {
            Object m = wanted.get(i);
            if (i < children.size() && children.get(i).getModel() == m) {
                children.get(i).refresh();
                continue;
            }
            for (IPart child : new ArrayList<IPart>(children)) {
                if (child.getModel() == m)
                    removeChild(child);
            }
            IPart part = factory.createPart(this, m);
            if (part != null)
                addChild(part, Math.min(i, children.size()));
        }
        while (children.size() > wanted.size())
            removeChild(children.get(children.size() - 1));
    }

    private static boolean containsSame(List<Object> list, Object o) {
        for (Object e : list) {
            if (e == o)
                return true;
        }
        return false;
    }

    protected void addChild(IPart child, int index) {
        children.add(index, child);
        ((TreePart) child).setParent(this);
        ((TreePart) child).addNotify(getWidget(), index);
    }

    protected void removeChild(IPart child) {
        children.remove(child);
        ((TreePart) child).removeNotify();
    }

    // ---- requests

    public void installEditPolicy(String role, String policyId) {
        policies.remove(role);
        policyIds.put(role, policyId);
    }

    public void installEditPolicy(String role, IEditPolicy policy) {
        policyIds.remove(role);
        policies.put(role, policy);
    }

    public void handleRequest(Request request, String role) {
        IEditPolicy policy = policies.get(role);
        if (policy == null && policyIds.containsKey(role))
            policy = PolicyRegistry.getPolicy(policyIds.get(role));
        if (policy != null)
            policy.handle(request);
    }

    public Object getAdapter(Class adapter) {
        if (adapter.isInstance(model))
            return model;
        return null;
    }
}
