/*
 * Singleton helper for the Waiting For perspective: order 2, the waitingfor images and the
 * type-waitingfor marker.
 */
package com.zenlalin.gtd.core.internal.ui;

public final class WaitingForPerspectiveHelper extends TypePerspectiveHelper {

    public static final WaitingForPerspectiveHelper INSTANCE = new WaitingForPerspectiveHelper();

    private WaitingForPerspectiveHelper() {
        super("com.zenlalin.ui.perspective.waitingfor", 2, "waitingfor", "type-waitingfor", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Messages.WaitingFor_List);
    }

}
