/*
 * Exercises the shared LicenseChecker without a valid licence. Without a licence, checkLicense
 * passes and the checker is not pro. A refused text, whether given directly or found in the stored
 * license.key file of the working directory, throws LicenseException and leaves no licence behind.
 * The License preference page shows the not-found message read-only until Edit is pressed, and
 * accepting a refused text there writes no file. dropLicense after every test resets the checker
 * and removes the stored file.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.fenbevo.core.Core;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.LicenseChecker;
import com.zenlalin.core.LicenseException;
import com.zenlalin.core.OrgBoxWorkflow;
import com.zenlalin.ui.internal.PrefMessages;

/** J2: free tier without a licence; every licence text refused; the License page. */
public class LicenseTest {

	/**
	 * Text with the framing lines of an armoured PGP message around a body that is not a licence;
	 * it serves both as typed input and as file content.
	 */
	private static final String GARBAGE = "-----BEGIN PGP MESSAGE-----\nnot a licence\n-----END PGP MESSAGE-----\n";

	private final LicenseChecker checker = OrgBoxWorkflow.getLicenseChecker();

	private final File licenseFile = new File(Core.getWorkspace().getWorkingDirectory(), "license.key");

	@AfterEach
	public void dropLicense() {
		checker.dropLicense();
	}

	@Test
	public void noLicenceRunsAsFreeTier() throws Exception {
		// With no stored licence checkLicense throws nothing and the checker stays in the free
		// tier, with nothing to dump.
		checker.checkLicense();
		assertFalse(checker.isPro());
		assertNull(checker.dumpEncodedLicense());
	}

	@Test
	public void garbageIsRefusedAndNothingStored() throws Exception {
		// After the refused setLicense, checkLicense also throws, and no licence file was written.
		assertThrows(LicenseException.class, () -> checker.setLicense(GARBAGE));
		assertThrows(LicenseException.class, () -> checker.checkLicense());
		assertFalse(licenseFile.exists());
		assertNull(checker.dumpEncodedLicense());

		// a stored licence that does not verify is refused at start, and dropping it removes the file
		checker.dropLicense();
		// Writes the refused text straight into the licence file, bypassing setLicense, to test
		// the check at start.
		Files.write(licenseFile.toPath(), GARBAGE.getBytes(StandardCharsets.UTF_8));
		assertThrows(LicenseException.class, () -> checker.checkLicense());
		// dropLicense deletes the stored file, after which checkLicense passes again and the
		// checker is back in the free tier.
		checker.dropLicense();
		assertFalse(licenseFile.exists());
		checker.checkLicense();
		assertFalse(checker.isPro());
	}

	@Test
	public void pageShowsNotFoundAndRefusesGarbageOnOk() {
		// Opens the dialog on the License page's id; with blocking off, open() returns and the
		// page can be driven.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.zenlalin.ui.LicensePrefPage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			List<Control> controls = new ArrayList<Control>();
			// Gathers every control of the page, at any depth, in tree order.
			collect((Composite) page.getControl(), controls);
			Text body = null;
			Button edit = null;
			// The last Text found is taken as the licence body; the Edit button is found by its
			// label from PrefMessages.
			for (Control c : controls) {
				if (c instanceof Text)
					body = (Text) c;
				if (c instanceof Button && PrefMessages.LicensePrefPage_Edit.equals(((Button) c).getText()))
					edit = (Button) c;
			}
			assertEquals(PrefMessages.LicensePrefPage_LicenseNotFound, body.getText());
			assertFalse(body.getEditable());
			// SWT builds an Event itself when notifyListeners gets null.
			edit.notifyListeners(SWT.Selection, null);
			assertTrue(body.getEditable());

			body.setText(GARBAGE);
			// OK still succeeds, but with the refused text no licence file appears.
			assertTrue(page.performOk());
			assertFalse(licenseFile.exists());
		} finally {
			// Closed in finally so a failed assertion doesn't leave the dialog open for later
			// tests.
			dialog.close();
		}
	}

	private static void collect(Composite parent, List<Control> controls) {
		for (Control c : parent.getChildren()) {
			controls.add(c);
			if (c instanceof Composite)
				collect((Composite) c, controls);
		}
	}
}
