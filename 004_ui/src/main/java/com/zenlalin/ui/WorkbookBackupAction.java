/*
 * Switches a workbook's backups through WorkbookBackupService and keeps this action's label,
 * tooltip and icon in step with the backup state. run calls the service's trigger and reports the
 * outcome in an information dialog. update reads the current state and picks either the disable
 * texts with the active icon or the enable texts with the plain icon.
 */
package com.zenlalin.ui;

import com.zenlalin.ui.internal.WorkbookBackupService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.mindmap.MindMapUI;

/**
 * Action for switching the backups of a workbook on and off.
 * 
 * @see WorkbookBackupService
 * @see ProWorkbookAction
 */
public class WorkbookBackupAction extends ProWorkbookAction {

    protected void run(IWorkbook workbook) {
        // A true return from triggerBackupEnabled selects the Disabled message, and a false return
        // selects the Enabled message.
        String text = WorkbookBackupService.triggerBackupEnabled(workbook) ? Messages.WorkbookBackupAction_Disabled
                : Messages.WorkbookBackupAction_Enabled;

        MessageDialog.openInformation(getWindow().getShell(), getDialogTitle(),
                text);
    }

    protected void update(IWorkbook workbook) {

        ImageDescriptor image;
        // All three conditions must hold for the disable texts and active icon. A null workbook,
        // backups that are off, or this action being disabled each fall through to the enable
        // texts.
        if (workbook != null
                && WorkbookBackupService.isBackupEnabled(workbook)
                && isEnabled()) {
            action.setText(Messages.WorkbookBackupAction_DisableBackups_name);
            action.setToolTipText(
                    Messages.WorkbookBackupAction_DisableBackups_tooltip);
            image = MindMapUI.getImages().get("backup_active.png", true); //$NON-NLS-1$
        } else {
            action.setText(Messages.WorkbookBackupAction_EnableBackups_name);
            action.setToolTipText(
                    Messages.WorkbookBackupAction_EnableBackups_tooltip);
            image = MindMapUI.getImages().get("backup.png", true); //$NON-NLS-1$
        }
        action.setImageDescriptor(image);
    }

}
