/*
 * Maps outline model objects to tree parts, recursing from a workbook to its first sheet and from
 * a sheet or mind map to its top topic, so those containers are shown through a topic part.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.ISeparator;
import com.zenlalin.ui.internal.SeparatorTreePart;
import com.zenlalin.ui.internal.tree.part.TaskTreePart;

import java.util.List;

import org.fenbevo.core.IRelationship;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.internal.MindMapTreePartFactory;
import org.fenbevo.ui.internal.outline.RelationshipTreePart;
import org.fenbevo.ui.internal.outline.WorkbookTreePart;
import org.fenbevo.ui.mindmap.IMindMap;

public class TaskTreePartFactory extends MindMapTreePartFactory {

    public IPart createPart(final IPart beforePart, final Object model) {
        IPart part = null;

        if (model instanceof ITopic) {
            part = new TaskTreePart((ITopic) model);
        } else if (model instanceof ISeparator) {
            part = new SeparatorTreePart((ISeparator) model);
        } else if (model instanceof ISheet) {
            // A null root topic matches no branch, since instanceof is false for null, so null is
            // returned.
            part = createPart(beforePart, ((ISheet) model).getRootTopic());
        } else if (model instanceof IWorkbook) {
            final IWorkbook wb = (IWorkbook) model;
            final List<ISheet> sheets = wb.getSheets();
            // Only an empty workbook gets its own part; otherwise sheet 0 alone decides the tree.
            if (sheets.isEmpty()) {
                part = new WorkbookTreePart(wb);
            } else {
                part = createPart(beforePart, sheets.get(0));
            }
        } else if (model instanceof IRelationship) {
            part = new RelationshipTreePart((IRelationship) model);
        } else if (model instanceof IMindMap) {
            part = createPart(beforePart,
                    ((IMindMap) model).getCentralTopic());
        }
        // Unlisted model types yield null; beforePart is only passed along when recursing.
        return part;
    }

}
