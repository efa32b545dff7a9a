/*
 * A JFace input dialog with an empty starting text and no validator, whose text field is
 * multi-line, bordered and scrolls vertically so that a long pasted key fits.
 */
package com.zenlalin.core;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the text of a license key.
 */
public class LicenseInputDialog extends InputDialog {

    public LicenseInputDialog(Shell parentShell) {
        super(parentShell, LicenseMessages.LicenseInputDialog_Title,
                LicenseMessages.LicenseInputDialog_Message, "", null); //$NON-NLS-1$
    }

    @Override
    protected int getInputTextStyle() {
        return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
    }

}
