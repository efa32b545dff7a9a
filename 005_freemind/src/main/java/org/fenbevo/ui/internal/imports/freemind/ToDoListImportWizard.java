package org.fenbevo.ui.internal.imports.freemind;

import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.wizards.MindMapImporter;

/**
 * 
 * an import wizard to import a freemind file as todo list
 */
public class ToDoListImportWizard extends FreeMindImportWizard {

	public ToDoListImportWizard() {
	}

	protected MindMapImporter createImporter(String filePath, IWorkbook workbook) {
		return new ToDoListImporter(filePath, workbook);
	}

}
