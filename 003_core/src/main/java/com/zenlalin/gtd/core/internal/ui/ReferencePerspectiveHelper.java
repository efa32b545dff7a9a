/*
 * The single reference perspective helper, sorted with order 4 and tied to "type-reference", one
 * of the four TYPE_MARKERS that PerspectiveHelper knows.
 */
package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.ui.internal.Reference;

public final class ReferencePerspectiveHelper extends TypePerspectiveHelper {

    public static final ReferencePerspectiveHelper INSTANCE = new ReferencePerspectiveHelper();

    private ReferencePerspectiveHelper() {
        super(Reference.ID, 4, "reference", "type-reference", //$NON-NLS-1$ //$NON-NLS-2$
                Messages.Reference_List);
    }

}
