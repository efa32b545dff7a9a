/*
 * The single someday perspective helper; the private constructor fixes its id, order 3 and the
 * "type-someday" entry of TYPE_MARKERS.
 */
package com.zenlalin.gtd.core.internal.ui;

public final class SomedayPerspectiveHelper extends TypePerspectiveHelper {

    public static final SomedayPerspectiveHelper INSTANCE = new SomedayPerspectiveHelper();

    private SomedayPerspectiveHelper() {
        super("com.zenlalin.ui.perspective.someday", 3, "someday", "type-someday", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Messages.Someday_List);
    }

}
