// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.io.IStorage;

/** The input of a workbook that has no file yet (a new or an imported one). */
public class WorkbookEditorInput implements IEditorInput {

    private static int untitled = 0;

    private final IWorkbook workbook;

    private final String name;

    public WorkbookEditorInput() {
        this(Core.getWorkbookBuilder().createWorkbook());
    }

    public WorkbookEditorInput(IWorkbook workbook) {
        this.workbook = workbook;
        this.name = "Untitled " + (++untitled); //$NON-NLS-1$
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return name;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return name;
    }

    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IWorkbook.class)
            return adapter.cast(workbook);
        if (adapter == IWorkbookLoader.class) {
            IWorkbookLoader loader = (IStorage storage, IEncryptionHandler handler,
                    IProgressMonitor monitor) -> workbook;
            return adapter.cast(loader);
        }
        return null;
    }
}
