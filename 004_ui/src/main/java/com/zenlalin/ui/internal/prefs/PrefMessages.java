/*
 * At class load, fills the filter preference texts from this package's messages bundle into the
 * static fields of the same names. A field without a matching key gets a placeholder text from NLS
 * instead of failing.
 */
package com.zenlalin.ui.internal.prefs;

import org.eclipse.osgi.util.NLS;

public class PrefMessages extends NLS {
    private static final String BUNDLE_NAME = "com.zenlalin.ui.internal.prefs.messages"; //$NON-NLS-1$

    public static String UPrefs_List;
    public static String FiltersPage_AllTasks_text;
    public static String FiltersPage_DateFilter_text;
    public static String FiltersPage_DefaultListName;
    public static String FiltersPage_DeselectAllMarkers_text;
    public static String FiltersPage_DueMonthTasks_text;
    public static String FiltersPage_DueNextMonthTasks_text;
    public static String FiltersPage_DueNextWeekTasks_text;
    public static String FiltersPage_DueNextYearTasks_text;
    public static String FiltersPage_DueTodayTasks_text;
    public static String FiltersPage_DueTomorrowTasks_text;
    public static String FiltersPage_DueWeekTasks_text;
    public static String FiltersPage_DueYearTasks_text;
    public static String FiltersPage_Lists_text;
    public static String FiltersPage_SelectAllMarkers_text;
    public static String FiltersPage_ToDefault_text;
    public static String FiltersPrefPage_And;
    public static String FiltersPrefPage_FilterByTags;
    public static String FiltersPrefPage_Or;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }

    /**
     * Private, so the class serves only through its static fields.
     */
    private PrefMessages() {
    }
}
