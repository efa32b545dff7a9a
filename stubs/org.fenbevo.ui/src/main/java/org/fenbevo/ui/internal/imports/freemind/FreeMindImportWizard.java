// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.imports.freemind;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.internal.editor.WorkbookEditorInput;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.MindMapImporter;

/** Asks for a FreeMind file and the target, imports it and shows the result in the editor. */
public class FreeMindImportWizard extends Wizard implements IImportWizard {

    private IWorkbenchPage page;

    private IWorkbook currentWorkbook;

    private Text fileText;

    private Button currentButton;

    public FreeMindImportWizard() {
        setWindowTitle("Import FreeMind File");
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        page = workbench.getActiveWorkbenchWindow().getActivePage();
        IEditorPart editor = page == null ? null : page.getActiveEditor();
        if (editor != null)
            currentWorkbook = editor.getAdapter(IWorkbook.class);
    }

    public void addPages() {
        addPage(new WizardPage("freemind", "FreeMind File", null) {
            public void createControl(Composite parent) {
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new GridLayout(3, false));
                new Label(composite, SWT.NONE).setText("File:");
                fileText = new Text(composite, SWT.BORDER);
                fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                fileText.addModifyListener(e -> setPageComplete(
                        fileText.getText().trim().length() > 0));
                Button browse = new Button(composite, SWT.PUSH);
                browse.setText("Browse...");
                browse.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                        dialog.setFilterExtensions(new String[] { "*.mm", "*.*" });
                        String path = dialog.open();
                        if (path != null)
                            fileText.setText(path);
                    }
                });
                currentButton = new Button(composite, SWT.CHECK);
                currentButton.setText("Import into the workbook of the active editor");
                currentButton.setEnabled(currentWorkbook != null);
                currentButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
                setPageComplete(false);
                setControl(composite);
            }
        });
    }

    public boolean performFinish() {
        IWorkbook target = currentButton.getSelection() ? currentWorkbook : null;
        MindMapImporter importer = createImporter(fileText.getText().trim(), target);
        try {
            importer.build();
            MindMapUI.getResourceManager().saveUserMarkerSheet();
            if (target == null && page != null)
                page.openEditor(new WorkbookEditorInput(importer.getTargetWorkbook()),
                        "org.fenbevo.ui.MindMapEditor");
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            MessageDialog.openError(getShell(), getWindowTitle(), String.valueOf(cause.getMessage()));
            return false;
        }
        return true;
    }

    protected MindMapImporter createImporter(String filePath, IWorkbook workbook) {
        return new FreeMindImporter(filePath, workbook);
    }
}
