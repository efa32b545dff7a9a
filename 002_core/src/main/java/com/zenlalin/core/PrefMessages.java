/*
 * Holds the localized strings for the purchase, evaluation, download and license workflow as
 * public static fields, which NLS fills from a message bundle when the class is first loaded.
 */
package com.zenlalin.core;

import org.eclipse.osgi.util.NLS;

public class PrefMessages extends NLS {
    private static final String BUNDLE_NAME = "com.zenlalin.core.messages"; //$NON-NLS-1$

    private PrefMessages() {
    }

    static {
        // Fills each public static String field from the bundle entry with the same key. It sits
        // in the static initializer so the fields are set before any caller can read them.
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }

    public static String OrgBoxWorkflow_Purchase;
    public static String OrgBoxWorkflow_Evaluation;
    public static String OrgBoxWorkflow_Download;
    public static String OrgBoxWorkflow_Close;
    public static String OrgBoxWorkflow_License;
    public static String OrgBoxWorkflow_LicenseError;
    public static String OrgBoxWorkflow_OldLicenseMessage;
    public static String OrgBoxWorkflow_OldLicenseMessage2;
    public static String OrgBoxWorkflow_OldLicenseMessagePurchase;
    public static String OrgBoxWorkflow_BuyUrl;
    public static String OrgBoxWorkflow_DownloadUrl;
}
