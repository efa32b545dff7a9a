/*
 * Perspective factory for the Today layout. The notes view sits in a folder to the right of the
 * editor area, and a shortcut opens the weekly review perspective.
 */
package com.zenlalin.ui.internal;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Today implements IPerspectiveFactory {

    public static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

    public static final String ID = "com.zenlalin.ui.perspective.today"; //$NON-NLS-1$

    public void createInitialLayout(IPageLayout layout) {
        createRightLayout(layout);

        layout.addPerspectiveShortcut(WeeklyReview.ID);
    }


    /**
     * The editor area keeps 74% of the width, and the notes folder takes the rest.
     */
    private void createRightLayout(IPageLayout layout) {
        IFolderLayout folder = layout.createFolder("right", //$NON-NLS-1$
                IPageLayout.RIGHT, (float) 0.74, layout
                        .getEditorArea());
        folder.addView("org.fenbevo.ui.NotesView"); //$NON-NLS-1$
    }

}
