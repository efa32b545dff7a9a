/*
 * Lets the user set or change a workbook's password through the active mind map editor, and shows
 * which of the two the action offers. run opens the editor's encryption dialog and registers this
 * action once for the workbook's passwordChange event. handleCoreEvent then passes the event's
 * source to update, which picks texts and icon by whether a password exists.
 */
package com.zenlalin.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventSource2;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.mindmap.MindMapUI;

/**
 * Action for encrypting a workbook.
 * 
 * @see ProWorkbookAction
 */
public class WorkbookEncryptionAction extends ProWorkbookAction
        implements ICoreEventListener {

    /**
     * Opens the encryption dialog of the active mind map editor and refreshes
     * this action once the workbook's password changes.
     */
    protected void run(IWorkbook workbook) {
        IEditorPart editor = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // When any other editor is active, run does nothing and registers no listener.
        if (editor instanceof MindMapEditor) {
            ((MindMapEditor) editor).openEncryptionDialog();
            // Only workbooks implementing ICoreEventSource2 get the listener, so other workbooks
            // are not refreshed after a password change.
            if (workbook instanceof ICoreEventSource2) {
                ((ICoreEventSource2) workbook).registerOnceCoreEventListener(
                        "passwordChange", this); //$NON-NLS-1$
            }
        }
    }

    protected void update(IWorkbook workbook) {
        ImageDescriptor image;
        // A null workbook is handled like one without a password, so the set-password texts and
        // plain icon appear.
        if (workbook == null || workbook.getPassword() == null) {
            action.setText(Messages.WorkbookEncryptionAction_EnablePassword_name);
            action.setToolTipText(
                    Messages.WorkbookEncryptionAction_EnablePassword_tooltip);
            image = MindMapUI.getImages().get("password.png", true); //$NON-NLS-1$
        } else {
            action.setText(
                    Messages.WorkbookEncryptionAction_ChangePassword_name);
            action.setToolTipText(
                    Messages.WorkbookEncryptionAction_ChangePassword_tooltip);
            image = MindMapUI.getImages().get("password_active.png", true); //$NON-NLS-1$
        }
        action.setImageDescriptor(image);
    }

    public void handleCoreEvent(CoreEvent event) {
        // The cast assumes the event source is the workbook that this action registered on in run.
        update((IWorkbook) event.getSource());
    }

}
