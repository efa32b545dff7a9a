// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;

/** Builds a workbook from a file of another program: into the given workbook, or a new one. */
public abstract class MindMapImporter {

    private final String sourcePath;

    private IWorkbook targetWorkbook;

    private final boolean newWorkbook;

    public MindMapImporter(String sourcePath) {
        this(sourcePath, null);
    }

    public MindMapImporter(String sourcePath, IWorkbook targetWorkbook) {
        this.sourcePath = sourcePath;
        this.newWorkbook = targetWorkbook == null;
        this.targetWorkbook = newWorkbook ? Core.getWorkbookBuilder()
                .createWorkbook() : targetWorkbook;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public IWorkbook getTargetWorkbook() {
        return targetWorkbook;
    }

    protected boolean isNewWorkbook() {
        return newWorkbook;
    }

    public abstract void build() throws InvocationTargetException,
            InterruptedException;
}
