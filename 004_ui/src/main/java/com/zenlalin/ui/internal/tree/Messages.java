/*
 * Holds the tree package's localized strings; the static block fills the public fields from the
 * messages bundle named by BUNDLE_NAME when the class loads.
 */
package com.zenlalin.ui.internal.tree;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zenlalin.ui.internal.tree.messages"; //$NON-NLS-1$

    public static String ShowFilters_text;
    public static String ShowFilters_toolTip;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
