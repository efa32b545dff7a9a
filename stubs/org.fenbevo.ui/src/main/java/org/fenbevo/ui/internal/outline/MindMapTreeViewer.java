// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.outline;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.tree.TreeViewer;
import org.fenbevo.ui.mindmap.IMindMap;

/** The outline tree viewer of a sheet or mind map; it adapts to its sheet, central topic and workbook. */
@SuppressWarnings("rawtypes")
public class MindMapTreeViewer extends TreeViewer {

    public Object getAdapter(Class adapter) {
        Object input = getInput();
        ISheet sheet = input instanceof IMindMap ? ((IMindMap) input).getSheet()
                : input instanceof ISheet ? (ISheet) input : null;
        if (sheet != null) {
            if (ISheet.class.equals(adapter))
                return sheet;
            if (ITopic.class.equals(adapter))
                return input instanceof IMindMap ? ((IMindMap) input).getCentralTopic() : sheet.getRootTopic();
            if (IWorkbook.class.equals(adapter))
                return sheet.getParent();
        }
        return super.getAdapter(adapter);
    }
}
