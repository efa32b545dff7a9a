// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/** The input of a workbook file. */
public class FileEditorInput implements IEditorInput, IPersistableElement {

    public static final String FACTORY_ID = "org.fenbevo.ui.FileEditorInputFactory"; //$NON-NLS-1$

    private static final String PATH = "path"; //$NON-NLS-1$

    private final File file;

    public FileEditorInput(File file) {
        this.file = file.getAbsoluteFile();
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return file.getName();
    }

    public IPersistableElement getPersistable() {
        return this;
    }

    public String getToolTipText() {
        return file.getPath();
    }

    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IWorkbookLoader.class || adapter == IWorkbookSaver.class)
            return adapter.cast(new FileStoreWorkbookAdapter(MME.getFileStore(this)));
        if (adapter == File.class)
            return adapter.cast(file);
        return null;
    }

    public void saveState(IMemento memento) {
        memento.putString(PATH, file.getPath());
    }

    public String getFactoryId() {
        return FACTORY_ID;
    }

    public boolean equals(Object obj) {
        return obj instanceof FileEditorInput && file.equals(((FileEditorInput) obj).file);
    }

    public int hashCode() {
        return file.hashCode();
    }

    /** Registered at org.eclipse.ui.elementFactories with the id {@link #FACTORY_ID}. */
    public static class Factory implements IElementFactory {

        public IAdaptable createElement(IMemento memento) {
            String path = memento.getString(PATH);
            return path == null ? null : new FileEditorInput(new File(path));
        }
    }
}
