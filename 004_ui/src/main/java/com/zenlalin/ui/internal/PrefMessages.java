/*
 * Holds the localized UI texts for the date column, the license preference page and the date and
 * marker filters as public static String fields. When the class is first used, its static
 * initializer has NLS.initializeMessages load the bundle named by BUNDLE_NAME and copy each value
 * into the field whose name matches the key.
 */
package com.zenlalin.ui.internal;

import org.eclipse.osgi.util.NLS;

public class PrefMessages extends NLS {
    /**
     * Base name of the properties bundle, resolved on the classpath together with its locale
     * variants.
     */
    private static final String BUNDLE_NAME = "com.zenlalin.ui.internal.messages"; //$NON-NLS-1$

    /**
     * Each field name must equal a key in the bundle exactly, because NLS matches keys to fields
     * by name.
     */
    public static String DateColumnProvider_Confirmation;
    public static String DateColumnProvider_IncompleteItemsMessage;
    public static String DateColumnProvider_IncompleteItemsWarning;
    public static String LicensePrefPage_License;
    public static String LicensePrefPage_Body;
    public static String LicensePrefPage_Commercial;
    public static String LicensePrefPage_LicenseNotFound;
    public static String LicensePrefPage_Status;
    public static String LicensePrefPage_Edit;
    public static String LicensePrefPage_Enterprise;
    public static String LicensePrefPage_Evaluation;
    public static String LicensePrefPage_Type;
    public static String LicensePrefPage_Start;
    public static String LicensePrefPage_Expiration;
    public static String LicensePrefPage_Person;
    public static String LicensePrefPage_Personal;
    public static String LicensePrefPage_Professional;
    public static String LicensePrefPage_Version;
    public static String DateFilterDescriptor_Scheduled;
    public static String MarkersFilterContentProvider_Empty;
    public static String MarkersFilterDescriptor_None;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }

    /**
     * The constructor is private, so the class is only read through its static fields.
     */
    private PrefMessages() {
    }
}
