/*
 * Holds localized UI strings as public static fields. When the class loads, NLS fills each field
 * from the com.zenlalin.ui.messages bundle, matching the field name to a key, so a field and its
 * key must be renamed together.
 */
package com.zenlalin.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenlalin.ui.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Text for the license file dialog and its errors; IncorrectFile is used as a prefix, with the
	 * exception message appended after it.
	 */
	public static String ActivateLicenseKeyAction_ChoiceFile;
	public static String ActivateLicenseKeyAction_IncorrectFile;
	public static String ActivateLicenseKeyAction_NoFile;


	public static String WorkbookEncryptionAction_ChangePassword_name;
	public static String WorkbookEncryptionAction_ChangePassword_tooltip;
	public static String WorkbookEncryptionAction_EncryptionMessage;
	public static String WorkbookEncryptionAction_EnablePassword_name;
	public static String WorkbookEncryptionAction_EnablePassword_tooltip;


	public static String  WorkbookBackupAction_EnableBackups_name;
	public static String  WorkbookBackupAction_EnableBackups_tooltip;
	public static String  WorkbookBackupAction_DisableBackups_name;
	public static String  WorkbookBackupAction_DisableBackups_tooltip;
	public static String  WorkbookBackupAction_Enabled;
	public static String  WorkbookBackupAction_Disabled;
	public static String  WorkbookBackupAction_AutomaticBackups;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
