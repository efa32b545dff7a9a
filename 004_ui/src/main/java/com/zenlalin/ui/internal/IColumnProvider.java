package com.zenlalin.ui.internal;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.gef.IViewer;

public interface IColumnProvider {

	TreeColumn[] addColumns(Tree tree);

	int[] getColumnOrders();

	String[] getText(Object element);

	Image[] getImages(Object element);

	boolean isChecked(Object element);

	void registerCoreEvents(ICoreEventRegister register, Object source);

	void onTreeSetup(Control canvas, IViewer viewer);

	/**
	 * the new tree style
	 * @param style current style
	 * @return decorated style, e.g. SWT.FULL_SELECTION | SWT.HIDE_SELECTION |
	 * 				SWT.MULTI | SWT.CHECK;
	 */
	int decorateTreeStyle(int style);

	/**
	 * get the name of editable element of this column
	 */
	String getEditableElement(int index, TreeItem item);

}
