// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.io.FileSource;
import org.fenbevo.core.util.DOMUtils;

/** Saves a workbook as one XML file, after the "workbookPreSaveOnce" listeners and the save hooks. */
public class WorkbookSaver {

    private final WorkbookImpl workbook;

    private final FileSource target;

    public WorkbookSaver(IWorkbook workbook, String path) {
        this.workbook = (WorkbookImpl) workbook;
        this.target = new FileSource(path);
    }

    public void save() throws IOException, CoreException {
        DOM.fire(workbook, Core.WorkbookPreSaveOnce, workbook, null);
        IWorkbookLoadSaveHook.INSTANCE.onSave(workbook, target);
        try (OutputStream out = new FileOutputStream(target.getPath())) {
            DOMUtils.save(workbook.document, out, false);
        }
    }
}
