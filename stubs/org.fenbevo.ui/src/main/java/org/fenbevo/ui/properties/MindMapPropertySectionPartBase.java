// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.part.IPart;

/**
 * A section of the mind-map editor's Properties page, contributed at
 * org.fenbevo.ui.propertySections: it is handed the active viewer and its
 * selection and refreshes on the selection's core events.
 */
public abstract class MindMapPropertySectionPartBase implements ICoreEventListener {

    private IGraphicalViewer viewer;

    private Object[] elements = new Object[0];

    private final List<ICoreEventRegister> registers = new ArrayList<ICoreEventRegister>();

    public void createControl(Composite parent) {
        createContent(parent);
    }

    public void setSelection(IGraphicalViewer viewer, ISelection selection) {
        this.viewer = viewer;
        List<Object> models = new ArrayList<Object>();
        if (selection instanceof IStructuredSelection) {
            for (Object o : ((IStructuredSelection) selection).toList())
                models.add(o instanceof IPart ? ((IPart) o).getModel() : o);
        }
        elements = models.toArray();
        unregister();
        for (Object o : elements) {
            if (o instanceof ICoreEventSource) {
                ICoreEventRegister register = new CoreEventRegister((ICoreEventSource) o, this);
                registerEventListener((ICoreEventSource) o, register);
                registers.add(register);
            }
        }
        doRefresh();
    }

    public void handleCoreEvent(CoreEvent event) {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (viewer != null)
                    doRefresh();
            }
        });
    }

    protected abstract void registerEventListener(ICoreEventSource source, ICoreEventRegister register);

    protected abstract void createContent(Composite parent);

    protected abstract void doRefresh();

    protected IGraphicalViewer getActiveViewer() {
        return viewer;
    }

    protected Object[] getSelectedElements() {
        return elements;
    }

    /** Whether the section should be shown expanded for the selection. */
    protected boolean calculateExpanded() {
        return false;
    }

    private void unregister() {
        for (ICoreEventRegister register : registers)
            register.unregisterAll();
        registers.clear();
    }

    public void dispose() {
        unregister();
        viewer = null;
    }
}
