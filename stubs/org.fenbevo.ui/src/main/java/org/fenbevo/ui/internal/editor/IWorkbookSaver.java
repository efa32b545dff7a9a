// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.IWorkbook;

public interface IWorkbookSaver {

    void save(IProgressMonitor monitor, IWorkbook workbook)
            throws IOException, org.fenbevo.core.CoreException, CoreException;
}
