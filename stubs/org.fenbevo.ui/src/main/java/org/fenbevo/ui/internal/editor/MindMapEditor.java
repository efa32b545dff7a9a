// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.fenbevo.ui.properties.MindMapPropertySheetPage;
import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource2;
import org.fenbevo.core.internal.dom.WorkbookSaver;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.ui.editor.GraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.UIFactory;
import org.fenbevo.ui.internal.InternalMindMapUI;
import org.fenbevo.ui.internal.actions.StructureMenu;
import org.fenbevo.ui.mindmap.IMindMapEditorConfigurer;
import org.fenbevo.ui.tools.MindMapUIExtension;

/**
 * The editor org.fenbevo.ui.MindMapEditor: one page per sheet of the workbook
 * its input refers to (shared through {@link WorkbookRefManager}); the pages,
 * viewers, outline, find target and menus come from the UI factory. The
 * workbook is dirty while it has once-listeners of "workbookPreSaveOnce"
 * (the save fires that event).
 */
public class MindMapEditor extends GraphicalEditor implements IWorkbookReferrer, ICoreEventListener {

    private static final String[] CHANGES = { Core.TopicAdd, Core.TopicRemove, Core.TitleText,
            Core.MarkerRefAdd, Core.MarkerRefRemove, Core.TopicNotes, Core.TopicFolded,
            Core.PasswordChange };

    private final PageSelectionProvider selectionProvider = new PageSelectionProvider();

    private final ICoreEventRegister register = new CoreEventRegister(
            CoreEventSupport.GLOBAL_EVENT_SUPPORT, this);

    private WorkbookRef workbookRef;

    private StructureMenu structureMenu;

    private boolean dirty;

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
        try {
            workbookRef = WorkbookRefManager.getInstance().addReferrer(input, this);
            for (IMindMapEditorConfigurer configurer : getConfigurers())
                configurer.configureEditor(this);
            workbookRef.loadWorkbook(new PasswordAsker(), null);
        } catch (Exception e) {
            WorkbookRefManager.getInstance().removeReferrer(this);
            workbookRef = null;
            throw new PartInitException(String.valueOf(e.getMessage()), e);
        }
        site.setSelectionProvider(selectionProvider);
        for (String type : CHANGES)
            register.register(type);
        register.register(Core.WorkbookModified);
        register.register(Core.WorkbookPreSaveOnce);
    }

    private static Collection<IMindMapEditorConfigurer> getConfigurers() {
        return MindMapUIExtension.readExtensions("editorConfigurers", "configurer"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public IWorkbook getWorkbook() {
        return workbookRef == null ? null : workbookRef.getWorkbook();
    }

    public WorkbookRef getWorkbookRef() {
        return workbookRef;
    }

    protected Object[] getPageInputs() {
        return getWorkbook().getSheets().toArray();
    }

    protected IGraphicalEditorPage createEditorPage(int index, Object pageInput) {
        UIFactory factory = InternalMindMapUI.getDefault().getFactory();
        MindMapEditorPage page = factory.createMindMapEditorPage(this, index);
        page.setPanelContributor(factory.createMindMapEditorPagePanelContributor(this));
        for (IMindMapEditorConfigurer configurer : getConfigurers())
            configurer.configureEditorPage(page);
        return page;
    }

    protected void createPages() {
        super.createPages();
        if (structureMenu == null)
            structureMenu = InternalMindMapUI.getDefault().getFactory().createStructurePopupMenu();
        IGraphicalEditorPage[] pages = getPages();
        for (int i = 0; i < pages.length; i++) {
            setPageText(i, "Sheet " + (i + 1)); //$NON-NLS-1$
            IGraphicalViewer viewer = pages[i].getViewer();
            ((ISelectionProvider) viewer).addSelectionChangedListener(selectionProvider);
            hookMenu(viewer.getControl(), structureMenu.createContextMenu(viewer.getControl()));
        }
        structureMenu.setActivePage(getActivePageInstance());
    }

    private static void hookMenu(Control control, Menu menu) {
        control.setMenu(menu);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren())
                hookMenu(child, menu);
        }
    }

    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        if (structureMenu != null)
            structureMenu.setActivePage(getActivePageInstance());
        selectionProvider.fire();
    }

    public <T> T getAdapter(Class<T> adapter) {
        UIFactory factory = InternalMindMapUI.getDefault().getFactory();
        if (adapter == IWorkbook.class)
            return adapter.cast(getWorkbook());
        if (adapter == IPropertySheetPage.class)
            return adapter.cast(new MindMapPropertySheetPage(this));
        if (adapter == IContentOutlinePage.class)
            return adapter.cast(factory.createMindMapOutlinePage(this,
                    SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL));
        if (adapter == IFindReplaceTarget.class)
            return adapter.cast(factory.createFindReplaceOperationProvider(this));
        return super.getAdapter(adapter);
    }

    /**
     * A change of this workbook marks it dirty the host's way: a once-listener
     * of the pre-save event; becoming modified or saved updates the dirty flag.
     */
    public void handleCoreEvent(CoreEvent event) {
        IWorkbook workbook = getWorkbook();
        Object source = event.getSource();
        IWorkbook owner = source instanceof ITopic ? ((ITopic) source).getOwnedWorkbook()
                : source instanceof ISheet ? ((ISheet) source).getOwnedWorkbook() : source instanceof IWorkbook
                        ? (IWorkbook) source : null;
        if (workbook == null || owner != workbook || !(workbook instanceof ICoreEventSource2))
            return;
        if (Core.WorkbookModified.equals(event.getType()) || Core.WorkbookPreSaveOnce.equals(event.getType()))
            getSite().getShell().getDisplay().asyncExec(this::updateDirty);
        else
            ((ICoreEventSource2) workbook).registerOnceCoreEventListener(Core.WorkbookPreSaveOnce,
                    ICoreEventListener.NULL);
    }

    public boolean isDirty() {
        IWorkbook workbook = getWorkbook();
        return workbook instanceof ICoreEventSource2
                && ((ICoreEventSource2) workbook).hasOnceListeners(Core.WorkbookPreSaveOnce);
    }

    private void updateDirty() {
        if (workbookRef != null && isDirty() != dirty) {
            dirty = !dirty;
            firePropertyChange(PROP_DIRTY);
        }
    }

    public void doSave(IProgressMonitor monitor) {
        try {
            if (!workbookRef.saveWorkbook(monitor))
                doSaveAs();
        } catch (Exception e) {
            MessageDialog.openError(getSite().getShell(), getPartName(), String.valueOf(e.getMessage()));
        }
    }

    public void postSave(IProgressMonitor monitor) {
        dirty = false;
        firePropertyChange(PROP_DIRTY);
    }

    public boolean isSaveAsAllowed() {
        return true;
    }

    /** Saves to a chosen file, which becomes the editor's input. */
    public void doSaveAs() {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.fenbevo" }); //$NON-NLS-1$
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path == null)
            return;
        if (!path.endsWith(".fenbevo")) //$NON-NLS-1$
            path += ".fenbevo"; //$NON-NLS-1$
        try {
            IWorkbook workbook = getWorkbook();
            new WorkbookSaver(workbook, path).save();
            FileEditorInput input = new FileEditorInput(new File(path));
            WorkbookRefManager.getInstance().removeReferrer(this);
            workbookRef = WorkbookRefManager.getInstance().addReferrer(input, this);
            workbookRef.adoptWorkbook(workbook);
            setInputWithNotify(input);
            setPartName(input.getName());
            setTitleToolTip(input.getToolTipText());
            postSave(null);
            if (getWorkbook() != workbook)
                rebuildPages();
        } catch (Exception e) {
            MessageDialog.openError(getSite().getShell(), getPartName(), String.valueOf(e.getMessage()));
        }
    }

    /** Sets (or, left empty, removes) the workbook's password. */
    public void openEncryptionDialog() {
        InputDialog dialog = new InputDialog(getSite().getShell(), "Password", //$NON-NLS-1$
                "Password of the workbook (leave empty for none):", null, null) { //$NON-NLS-1$
            protected int getInputTextStyle() {
                return super.getInputTextStyle() | SWT.PASSWORD;
            }
        };
        if (dialog.open() == Window.OK) {
            String password = dialog.getValue();
            getWorkbook().setPassword(password.length() == 0 ? null : password);
        }
    }

    public void dispose() {
        register.unregisterAll();
        WorkbookRefManager.getInstance().removeReferrer(this);
        workbookRef = null;
        super.dispose();
    }

    /** Asks for the password of a workbook saved with one. */
    private class PasswordAsker implements IEncryptionHandler {
        public String retrievePassword() throws CoreException {
            InputDialog dialog = new InputDialog(getSite().getShell(), "Password", //$NON-NLS-1$
                    "Password of " + getEditorInput().getName() + ":", null, null) { //$NON-NLS-1$ //$NON-NLS-2$
                protected int getInputTextStyle() {
                    return super.getInputTextStyle() | SWT.PASSWORD;
                }
            };
            if (dialog.open() != Window.OK)
                throw new CoreException("No password"); //$NON-NLS-1$
            return dialog.getValue();
        }
    }

    /** The selection of the active page's viewer, for the Properties and other views. */
    private class PageSelectionProvider implements IPostSelectionProvider, ISelectionChangedListener {

        private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

        private final ListenerList<ISelectionChangedListener> postListeners = new ListenerList<ISelectionChangedListener>();

        public ISelection getSelection() {
            IGraphicalEditorPage page = getActivePageInstance();
            return page == null || page.getViewer() == null ? StructuredSelection.EMPTY
                    : page.getViewer().getSelection();
        }

        public void setSelection(ISelection selection) {
            IGraphicalEditorPage page = getActivePageInstance();
            if (page != null)
                page.getViewer().setSelection(selection, true);
        }

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.add(listener);
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            listeners.remove(listener);
        }

        public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
            postListeners.add(listener);
        }

        public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
            postListeners.remove(listener);
        }

        public void selectionChanged(SelectionChangedEvent event) {
            fire();
        }

        void fire() {
            SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
            for (ISelectionChangedListener listener : listeners)
                listener.selectionChanged(event);
            for (ISelectionChangedListener listener : postListeners)
                listener.selectionChanged(event);
        }
    }
}
