/*
 * At class load, fills each static String field from the com.zenlalin.core.licensemessages bundle
 * entry of the same name.
 */
package com.zenlalin.core;

import org.eclipse.osgi.util.NLS;

public class LicenseMessages extends NLS {
    private static final String BUNDLE_NAME = "com.zenlalin.core.licensemessages"; //$NON-NLS-1$

    private LicenseMessages() {
    }

    static {
        NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
    }

    public static String LicenseChecker_Unreadable;
    public static String LicenseChecker_NotALicense;
    public static String LicenseChecker_NotVerified;
    public static String LicenseChecker_Expired;
    public static String LicenseChecker_OtherRelease;
    /**
     * Takes six arguments, in the order that LicenseChecker.dumpLicense passes them.
     */
    public static String LicenseChecker_Listing;
    public static String LicenseInputDialog_Title;
    public static String LicenseInputDialog_Message;
}
