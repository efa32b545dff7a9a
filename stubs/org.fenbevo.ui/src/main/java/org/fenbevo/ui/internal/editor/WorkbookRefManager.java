// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.fenbevo.core.IWorkbook;

/** The workbook references by key (editor input); a reference lives while it has referrers. */
public class WorkbookRefManager {

    private static final WorkbookRefManager INSTANCE = new WorkbookRefManager();

    private final Map<Object, WorkbookRef> refs = new HashMap<Object, WorkbookRef>();

    public static WorkbookRefManager getInstance() {
        return INSTANCE;
    }

    public synchronized WorkbookRef addReferrer(Object key, IWorkbookReferrer referrer)
            throws CoreException {
        WorkbookRef ref = refs.get(key);
        if (ref == null) {
            ref = new WorkbookRef(key);
            refs.put(key, ref);
        }
        ref.addReferrer(referrer);
        return ref;
    }

    public synchronized void removeReferrer(Object key, IWorkbookReferrer referrer) {
        WorkbookRef ref = refs.get(key);
        if (ref != null) {
            ref.removeReferrer(referrer);
            if (ref.getReferrers().isEmpty())
                refs.remove(key);
        }
    }

    /** Removes the referrer from every reference (an editor that closes). */
    public synchronized void removeReferrer(IWorkbookReferrer referrer) {
        for (Object key : new ArrayList<Object>(refs.keySet()))
            removeReferrer(key, referrer);
    }

    public synchronized WorkbookRef findRef(IWorkbook workbook) {
        for (WorkbookRef ref : new ArrayList<WorkbookRef>(refs.values())) {
            if (ref.getWorkbook() == workbook)
                return ref;
        }
        return null;
    }
}
