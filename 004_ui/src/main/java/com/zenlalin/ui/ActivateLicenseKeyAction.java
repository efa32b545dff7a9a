/*
 * Lets the user pick a license file from the workbench window and reads the whole file into a
 * string. It checks that string with a fresh LicenseChecker before installing it in the shared
 * checker from OrgBoxWorkflow, then opens the license preference page. init must supply the window
 * before run is called, since every dialog uses its shell. A cancelled dialog, a missing file, a
 * read error or a rejected license each stop the action; all but the cancel show an error dialog,
 * and none of them changes the installed license.
 */
package com.zenlalin.ui;

import com.zenlalin.core.LicenseChecker;
import com.zenlalin.core.LicenseException;
import com.zenlalin.core.OrgBoxWorkflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ActivateLicenseKeyAction implements IWorkbenchWindowActionDelegate {

    /**
     * Title of every error dialog this action shows.
     */
    private static final String MIND_ON_TRACK_PRO = "ZenlaLin Pro";
    private IWorkbenchWindow window;

    public void run (IAction action)
    {
        FileDialog dialog = new FileDialog(window.getShell());
        dialog.setText(Messages.ActivateLicenseKeyAction_ChoiceFile);

        String fileName = dialog.open();
        // A null name means the user cancelled the dialog, so the action does nothing.
        if (fileName == null)
            return;

        File f = new File(fileName);
        if (!f.exists()) {
            MessageDialog.openError(window.getShell(), MIND_ON_TRACK_PRO, Messages.ActivateLicenseKeyAction_NoFile);
            return;
        }

        try {
            FileInputStream in = new FileInputStream(f);

            // The buffer is sized from available() and filled by one read call, and new String
            // decodes the bytes with the platform default charset.
            byte[] b = new byte[in.available()];
            in.read(b);
            in.close();

            savePreferences(new String(b));
        }
        catch (IOException e)
        {
            MessageDialog.openError(window.getShell(), MIND_ON_TRACK_PRO, Messages.ActivateLicenseKeyAction_IncorrectFile + e.getLocalizedMessage());
        }
    }

    public void selectionChanged (IAction action, ISelection selection)
    {
    }

    public void dispose()
    {
    }

    public void init (IWorkbenchWindow window)
    {
        this.window = window;
    }

    private void savePreferences (String license)
    {
		// if everything is correct...

		try {
			// checkLicenseBody has already run checkLicense once, and the returned checker runs it
			// again; any LicenseException returns here before the shared checker is touched.
			checkLicenseBody(license).checkLicense();
		} catch (LicenseException e) {
            MessageDialog.openError(window.getShell(), MIND_ON_TRACK_PRO, Messages.ActivateLicenseKeyAction_IncorrectFile + e.getLocalizedMessage());
            return;
		}

        try {
			OrgBoxWorkflow.getLicenseChecker().setLicense (license);
	        PreferenceDialog pd =
	        	PreferencesUtil.createPreferenceDialogOn(window.getShell(),
	        			"com.zenlalin.ui.LicensePrefPage", null, null); //$NON-NLS-1$
	        pd.open();
		} catch (LicenseException e) {
			// The license has just passed the check on a separate checker, so a LicenseException
			// here is wrapped unchecked instead of being shown in a dialog.
			throw new RuntimeException(e);
		}
    }

    /**
     * Validates on a new checker so that a bad license never replaces the one held by
     * OrgBoxWorkflow; it throws on the first failure and otherwise returns the checker.
     */
    private LicenseChecker checkLicenseBody (String license)
    throws LicenseException
    {
    	LicenseChecker licenseChecker = new LicenseChecker();
    	licenseChecker.setLicense(license);
    	licenseChecker.checkLicense();

    	return licenseChecker;
    }

}
