// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.outline;

import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.tree.TreePart;

/** A workbook in the outline tree: its sheets are its children. */
public class WorkbookTreePart extends TreePart {

    public WorkbookTreePart(IWorkbook workbook) {
        setModel(workbook);
    }

    protected Object[] getModelChildren(Object model) {
        return ((IWorkbook) model).getSheets().toArray();
    }
}
