// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.internal.MindMapUIPlugin;

/** One workbook shared by the referrers (editors) of one key (an editor input). */
public class WorkbookRef {

    private final Object key;

    private final List<IWorkbookReferrer> referrers = new ArrayList<IWorkbookReferrer>();

    private IWorkbook workbook;

    WorkbookRef(Object key) {
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    public IWorkbook getWorkbook() {
        return workbook;
    }

    public List<IWorkbookReferrer> getReferrers() {
        return referrers;
    }

    public void addReferrer(IWorkbookReferrer referrer) {
        if (!referrers.contains(referrer))
            referrers.add(referrer);
    }

    void removeReferrer(IWorkbookReferrer referrer) {
        referrers.remove(referrer);
    }

    /** Loads the workbook through the key's IWorkbookLoader unless it is loaded already. */
    public void loadWorkbook(IEncryptionHandler encryptionHandler, IProgressMonitor monitor)
            throws IOException, org.fenbevo.core.CoreException, CoreException {
        if (workbook != null)
            return;
        IWorkbookLoader loader = (IWorkbookLoader) getAdapter(IWorkbookLoader.class);
        if (loader == null)
            throw new CoreException(new Status(IStatus.ERROR, MindMapUIPlugin.PLUGIN_ID,
                    "No workbook loader for " + key)); //$NON-NLS-1$
        workbook = loader.loadWorkbook(null, encryptionHandler, monitor);
    }

    /** Takes the workbook just saved to this key's file, unless one is loaded already. */
    void adoptWorkbook(IWorkbook saved) {
        if (workbook == null)
            workbook = saved;
    }

    /** Saves the workbook through the key's IWorkbookSaver; false when the key has none. */
    public boolean saveWorkbook(IProgressMonitor monitor)
            throws IOException, org.fenbevo.core.CoreException, CoreException {
        IWorkbookSaver saver = (IWorkbookSaver) getAdapter(IWorkbookSaver.class);
        if (saver == null || workbook == null)
            return false;
        saver.save(monitor, workbook);
        for (IWorkbookReferrer referrer : new ArrayList<IWorkbookReferrer>(referrers))
            referrer.postSave(monitor);
        return true;
    }

    private Object getAdapter(Class<?> adapter) {
        return key instanceof IAdaptable ? ((IAdaptable) key).getAdapter(adapter) : null;
    }
}
