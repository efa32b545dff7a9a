// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.prefs;

import org.eclipse.osgi.util.NLS;

public class PrefMessages extends NLS {

    private static final String BUNDLE_NAME = "org.fenbevo.ui.internal.prefs.messages";

    public static String MarkersPage_AddGroup_text;
    public static String MarkersPage_RemoveGroup_text;
    public static String MarkersPage_RenameGroup_text;
    public static String MarkersPage_Markers_label;

    static {
        NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
    }

    private PrefMessages() {
    }
}
