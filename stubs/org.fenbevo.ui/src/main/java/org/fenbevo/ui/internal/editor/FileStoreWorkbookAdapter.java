// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.IOException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.Core;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.WorkbookSaver;
import org.fenbevo.core.io.IStorage;

/** Loads a workbook from a file store and saves it there (load/save hooks run in core). */
public class FileStoreWorkbookAdapter implements IWorkbookLoader, IWorkbookSaver {

    private final IFileStore fileStore;

    public FileStoreWorkbookAdapter(IFileStore fileStore) {
        this.fileStore = fileStore;
    }

    public IWorkbook loadWorkbook(IStorage storage, IEncryptionHandler encryptionHandler,
            IProgressMonitor monitor) throws IOException, org.fenbevo.core.CoreException, CoreException {
        return Core.getWorkbookBuilder().loadFromPath(getPath(monitor), encryptionHandler);
    }

    public void save(IProgressMonitor monitor, IWorkbook workbook)
            throws IOException, org.fenbevo.core.CoreException, CoreException {
        new WorkbookSaver(workbook, getPath(monitor)).save();
    }

    private String getPath(IProgressMonitor monitor) throws CoreException {
        return fileStore.toLocalFile(EFS.NONE, monitor).getAbsolutePath();
    }
}
