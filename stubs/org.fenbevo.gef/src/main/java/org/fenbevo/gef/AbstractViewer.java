// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.dnd.IDndSupport;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.gef.part.PartRegistry;
import org.fenbevo.gef.service.IViewerService;
import org.fenbevo.gef.util.Properties;

/** What the tree and graphical viewers share: input, parts, filters, selection. */
@SuppressWarnings({ "rawtypes" })
public abstract class AbstractViewer extends Viewer implements IViewer {

    private static final ViewerFilter[] NO_FILTERS = new ViewerFilter[0];

    private Control control;

    private Object input;

    private IRootPart rootPart;

    private IPartFactory partFactory;

    private PartRegistry partRegistry;

    private ViewerFilter[] filters = NO_FILTERS;

    private ISelectionSupport selectionSupport;

    private Object focused;

    private EditDomain editDomain;

    private Properties properties;

    private IDndSupport dndSupport;

    private final Map<Class<? extends IViewerService>, IViewerService> services = new HashMap<Class<? extends IViewerService>, IViewerService>();

    private final List<IInputChangedListener> inputChangedListeners = new ArrayList<IInputChangedListener>();

    public Control createControl(Composite parent, int style) {
        control = internalCreateControl(parent, style);
        hookControl(control);
        if (getInput() != null)
            updateContents();
        return control;
    }

    protected abstract Control internalCreateControl(Composite parent, int style);

    protected void hookControl(Control control) {
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                handleDispose(e);
            }
        });
    }

    /** The parts leave the registry and their model listeners go. */
    protected void handleDispose(DisposeEvent event) {
        if (rootPart != null)
            rootPart.setContents(null);
    }

    public Control getControl() {
        return control;
    }

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        Object oldInput = this.input;
        this.input = input;
        inputChanged(input, oldInput);
    }

    protected void inputChanged(Object input, Object oldInput) {
        if (getControl() != null)
            updateContents();
        for (IInputChangedListener listener : new ArrayList<IInputChangedListener>(
                inputChangedListeners))
            listener.inputChanged(this, input, oldInput);
    }

    private void updateContents() {
        IRootPart root = getRootPart();
        IPartFactory factory = getPartFactory();
        if (root == null || factory == null)
            return;
        Object in = getInput();
        root.setContents(in == null ? null : factory.createPart(root, in));
    }

    public void addInputChangedListener(IInputChangedListener listener) {
        inputChangedListeners.add(listener);
    }

    public void removeInputChangedListener(IInputChangedListener listener) {
        inputChangedListeners.remove(listener);
    }

    public void refresh() {
        IRootPart root = getRootPart();
        if (root != null)
            root.refresh();
    }

    public IRootPart getRootPart() {
        return rootPart;
    }

    public void setRootPart(IRootPart rootPart) {
        if (rootPart == this.rootPart)
            return;
        this.rootPart = rootPart;
        rootPart.setViewer(this);
        if (getControl() != null && getInput() != null)
            updateContents();
    }

    public IPartFactory getPartFactory() {
        return partFactory;
    }

    public void setPartFactory(IPartFactory partFactory) {
        this.partFactory = partFactory;
    }

    public PartRegistry getPartRegistry() {
        if (partRegistry == null)
            partRegistry = new PartRegistry();
        return partRegistry;
    }

    public void setPartRegistry(PartRegistry partRegistry) {
        this.partRegistry = partRegistry;
    }

    public IPart findPart(Object modelOrPart) {
        if (modelOrPart instanceof IPart)
            return (IPart) modelOrPart;
        return getPartRegistry().getPartByModel(modelOrPart);
    }

    public ViewerFilter[] getFilters() {
        return filters;
    }

    public void setFilters(ViewerFilter[] filters) {
        this.filters = filters == null ? NO_FILTERS : filters;
        refresh();
    }

    public ISelectionSupport getSelectionSupport() {
        if (selectionSupport == null)
            selectionSupport = createSelectionSupport();
        return selectionSupport;
    }

    protected ISelectionSupport createSelectionSupport() {
        return new SelectionSupport(this);
    }

    public ISelection getSelection() {
        return getSelectionSupport().getModelSelection();
    }

    public void setSelection(ISelection selection, boolean reveal) {
        getSelectionSupport().setSelection(selection, reveal);
    }

    void selectionChanged() {
        fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
    }

    public Object getFocused() {
        return focused;
    }

    public void setFocused(Object part) {
        this.focused = part;
    }

    public EditDomain getEditDomain() {
        return editDomain;
    }

    public void setEditDomain(EditDomain editDomain) {
        this.editDomain = editDomain;
        if (editDomain != null)
            editDomain.setViewer(this);
    }

    public Properties getProperties() {
        if (properties == null)
            properties = new Properties();
        return properties;
    }

    public IDndSupport getDndSupport() {
        return dndSupport;
    }

    public void setDndSupport(IDndSupport dndSupport) {
        this.dndSupport = dndSupport;
    }

    protected Map<Class<? extends IViewerService>, IViewerService> getServiceRegistry() {
        return services;
    }

    public void installService(Class<? extends IViewerService> key,
            IViewerService service) {
        getServiceRegistry().put(key, service);
    }

    public IViewerService getService(Class<? extends IViewerService> type) {
        return getServiceRegistry().get(type);
    }

    public Object getAdapter(Class adapter) {
        if (adapter.isInstance(getInput()))
            return getInput();
        return null;
    }
}
