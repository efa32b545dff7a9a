/*
 * Supplies the localized text shown by the recurrence, date-chooser and task property sections of
 * this package. When the class loads, Eclipse NLS fills each public static String field from the
 * bundle entry whose key has the same name. The values can then be read directly as fields, with
 * no lookup calls.
 */
package com.zenlalin.ui.internal.properties;

import org.eclipse.osgi.util.NLS;

/**
 * Localizable strings for this package.
 */
public class PrefMessages extends NLS {

    /**
     * Base name of the properties bundle that NLS loads, with locale-specific variants chosen by
     * suffix. Changing it without moving the files leaves the fields without their text.
     */
    private static final String BUNDLE_NAME = "com.zenlalin.ui.internal.properties.messages";

    /**
     * Private because the class is used only through its static fields.
     */
    private PrefMessages() {
    }

    /**
     * NLS matches fields to keys by reflection, so renaming a field requires renaming its key in
     * every bundle file.
     */
    public static String RecurrencePropertySectionPart_MultiSuffix;

    public static String RecurrencePropertySectionPart_Every;

    public static String RecurrencePropertySectionPart_Daily;

    public static String RecurrencePropertySectionPart_Day;

    public static String RecurrencePropertySectionPart_DueDates;

    public static String RecurrencePropertySectionPart_Duration;

    public static String RecurrencePropertySectionPart_End;

    public static String RecurrencePropertySectionPart_Fri;

    public static String RecurrencePropertySectionPart_Mon;

    public static String RecurrencePropertySectionPart_Month;

    public static String RecurrencePropertySectionPart_Monthly;

    public static String RecurrencePropertySectionPart_NoDatesMatches;

    public static String RecurrencePropertySectionPart_None;

    public static String RecurrencePropertySectionPart_Sat;

    public static String RecurrencePropertySectionPart_SingleTask;

    public static String RecurrencePropertySectionPart_Start;

    public static String RecurrencePropertySectionPart_StartDateIsNotSet;

    public static String RecurrencePropertySectionPart_Sun;

    public static String RecurrencePropertySectionPart_Thu;

    public static String RecurrencePropertySectionPart_Tue;

    public static String RecurrencePropertySectionPart_Wed;

    public static String RecurrencePropertySectionPart_Week;

    public static String RecurrencePropertySectionPart_Weekly;

    public static String RecurrencePropertySectionPart_Year;

    public static String RecurrencePropertySectionPart_Yearly;

    /**
     * The key must use this exact spelling for the field to be filled.
     */
    public static String TaskDateChoiser_Clear;

    public static String TaskPropertySectionPart_Due;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }
}
