// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.IEditorInput;

/** Mind-map editor helpers. */
public final class MME {

    public static IFileStore getFileStore(IEditorInput input) {
        if (input instanceof FileEditorInput)
            return EFS.getLocalFileSystem().fromLocalFile(((FileEditorInput) input).getFile());
        return null;
    }
}
