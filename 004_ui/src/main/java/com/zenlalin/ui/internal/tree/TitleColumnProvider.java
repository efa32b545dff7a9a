/*
 * Supplies a single tree column headed "Topic", 250 pixels wide, left-aligned and resizable, whose
 * image and text for each element come from MindMapUtils; it reports no checked state, registers
 * no events and needs no setup.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.IColumnProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.gef.IViewer;
import org.fenbevo.ui.util.MindMapUtils;

public class TitleColumnProvider implements IColumnProvider
{

    /**
     * Returned by getEditableElement for every column index and item.
     */
    public static final String ITEM_ELEMENT = "title"; //$NON-NLS-1$

    public TreeColumn[] addColumns(Tree tree)
    {
        TreeColumn column = new TreeColumn(tree, SWT.LEFT);
        column.setText("Topic"); //$NON-NLS-1$
        column.setResizable(true);
        column.setWidth(250);
        return new TreeColumn[] { column };
    }

    /**
     * A new int[1] holds a single zero, so the only column keeps position 0.
     */
    public int[] getColumnOrders()
    {
        return new int[1];
    }

    /**
     * Each per-element array holds one entry, matching the one column created in addColumns.
     */
    public Image[] getImages(Object element)
    {
        return new Image[] { MindMapUtils.getImage(element) };
    }

    public String[] getText(Object element)
    {
        // The text is passed through trimSingleLine before it is shown in the cell.
        String text = MindMapUtils.getText(element);
        return new String[] { MindMapUtils.trimSingleLine(text) };
    }

    public boolean isChecked(Object element)
    {
        return false;
    }

    public void registerCoreEvents(ICoreEventRegister register, Object element)
    {
    }

    public void onTreeSetup(Control control, IViewer viewer)
    {
    }

    public int decorateTreeStyle(int treeStyle)
    {
        return 0;
    }

    public String getEditableElement(int columnIndex, TreeItem item)
    {
        return ITEM_ELEMENT;
    }

}
