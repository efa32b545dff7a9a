/*
 * Outline tree page that installs a tool editing titles in place and reacts to a mouse release
 * over a tree item. When the release falls on an element other than the title, it sends an "edit"
 * request for the item's part to the edit domain, carrying the element name that ColumnProviders
 * reads from the event and item.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.ColumnProviders;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.gef.GEF;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tree.ITreeViewer;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.outline.MindMapOutlinePage;

/**
 * Outline tree whose titles are edited in place and whose date area opens
 * the task's view.
 */
public class EditableMindMapOutlinePage extends MindMapOutlinePage {

    public EditableMindMapOutlinePage(IGraphicalEditor editor, int style) {
        super(editor, style);
    }

    @Override
    protected void configureTreeViewer(ITreeViewer viewer) {
        super.configureTreeViewer(viewer);
        // Replaces the edit tool, so edit requests are handled by the title edit tool within the
        // tree.
        viewer.getEditDomain().installTool(GEF.TOOL_EDIT,
                new TreeItemTitleEditTool());
    }

    @Override
    protected void hookViewerControl(final IViewer viewer, Control control) {
        super.hookViewerControl(viewer, control);
        control.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // getItem gives null over empty space, and then no request is sent.
                TreeItem item = ((Tree) e.widget).getItem(new Point(e.x, e.y));
                String element = item == null ? null
                        : ColumnProviders.getItemElementParameter(e, item);
                // Title clicks, clicks outside any element and items whose data is not a part send
                // no request.
                if (element != null
                        && !TitleColumnProvider.ITEM_ELEMENT.equals(element)
                        && item.getData() instanceof IPart) {
                    viewer.getEditDomain().handleRequest(new Request("edit") //$NON-NLS-1$
                            .setPrimaryTarget((IPart) item.getData())
                            .setParameter(ColumnProviders.ITEM_ELEMENT_PROPERTY_NAME, element));
                }
            }
        });
    }
}
