// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Control;
import org.fenbevo.gef.dnd.IDndSupport;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.gef.part.PartRegistry;
import org.fenbevo.gef.service.IViewerService;
import org.fenbevo.gef.util.Properties;

public interface IViewer extends IAdaptable {

    interface IPartSearchCondition {
    }

    Control getControl();

    Object getInput();

    void setInput(Object input);

    ISelection getSelection();

    void setSelection(ISelection selection);

    void setSelection(ISelection selection, boolean reveal);

    void refresh();

    ISelectionSupport getSelectionSupport();

    IPart findPart(Object modelOrPart);

    IPart findPart(int x, int y);

    ViewerFilter[] getFilters();

    void setFilters(ViewerFilter[] filters);

    EditDomain getEditDomain();

    Properties getProperties();

    PartRegistry getPartRegistry();

    IPartFactory getPartFactory();

    IRootPart getRootPart();

    IViewerService getService(Class<? extends IViewerService> type);

    IDndSupport getDndSupport();
}
