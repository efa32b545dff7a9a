/*
 * Singleton helper for the Inbox perspective: order 1, the inbox images, and the type-inbox marker
 * for its list.
 */
package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.ui.internal.Inbox;

public final class InboxPerspectiveHelper extends TypePerspectiveHelper {

    public static final InboxPerspectiveHelper INSTANCE = new InboxPerspectiveHelper();

    private InboxPerspectiveHelper() {
        super(Inbox.ID, 1, "inbox", "type-inbox", //$NON-NLS-1$ //$NON-NLS-2$
                Messages.Inbox_List);
    }

}
