/*
 * At class load, fills the GTD list names from this package's messages bundle into the static
 * fields; the perspective helpers name their predefined lists with them.
 */
package com.zenlalin.gtd.core.internal.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zenlalin.gtd.core.internal.ui.messages"; //$NON-NLS-1$

    private Messages() {
    }

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    public static String Today_List;
    public static String Inbox_List;
    public static String WaitingFor_List;
    public static String Someday_List;
    public static String Reference_List;
    public static String Projects_List;
}
