// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.eclipse.core.runtime.IProgressMonitor;

/** Something (an editor) that shares the workbook of a {@link WorkbookRef}. */
public interface IWorkbookReferrer {

    void postSave(IProgressMonitor monitor);
}
