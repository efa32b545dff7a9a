// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.IEncryptionHandler;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.io.IStorage;

public interface IWorkbookLoader {

    IWorkbook loadWorkbook(IStorage storage, IEncryptionHandler encryptionHandler,
            IProgressMonitor monitor) throws IOException, org.fenbevo.core.CoreException, CoreException;
}
