/*
 * A read-only JFace combo-box cell editor that takes its content and label providers when it is
 * built and ignores any value set on it.
 */
package com.zenlalin.ui.date;

import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * drop-down list cell editor for JFace Table and Tree controls.
 */
public class ComboViewerCellEditor extends ComboBoxViewerCellEditor {

	/**
	 * Default style for the three-argument constructor.
	 */
	private static final int defaultStyle = SWT.SIMPLE | SWT.READ_ONLY | SWT.DROP_DOWN;
	Object m_selection;

	public ComboViewerCellEditor(Composite parent,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider) {
		this(parent, contentProvider, labelProvider, defaultStyle);
	}

	/**
	 * The style is passed unchanged to the underlying combo control.
	 */
	public ComboViewerCellEditor(Composite parent,
			IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, int style) {
		super(parent, style);
		setContenProvider(contentProvider);
		setLabelProvider(labelProvider);
	}

	// Values set from outside are ignored.
	protected void doSetValue(Object value) {
	}
}
