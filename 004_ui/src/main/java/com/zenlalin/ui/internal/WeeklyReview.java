/*
 * Builds the initial layout of the perspective identified by ID. The editor area gets a right
 * folder that shows the marker and properties views and holds a styles placeholder, a hidden
 * bottom folder for the notes and themes views, and a hidden left folder for the browser view. It
 * also registers Show View shortcuts for those views and a shortcut to the Today perspective.
 */
package com.zenlalin.ui.internal;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class WeeklyReview implements IPerspectiveFactory {

    public static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

    public static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

    public static final String ID = "com.zenlalin.ui.perspective.weeklyreview";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        // Order matters, because each folder splits the editor area as the earlier calls left it.
        createRightLayout(layout);
        createBottomLayout(layout);
        createLeftLayout(layout);

        layout.addShowViewShortcut("org.fenbevo.ui.MarkerView"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.fenbevo.ui.NotesView"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.fenbevo.ui.StylesView"); //$NON-NLS-1$
        layout.addShowViewShortcut("org.fenbevo.ui.ThemesView"); //$NON-NLS-1$
        layout.addShowViewShortcut(PROPERTIES_VIEW_ID);

        layout.addPerspectiveShortcut(Today.ID);
    }

    private void createRightLayout(IPageLayout layout) {
        IFolderLayout folder = layout.createFolder("right", //$NON-NLS-1$
                IPageLayout.RIGHT, 0.74f, layout.getEditorArea());
        folder.addView("org.fenbevo.ui.MarkerView"); //$NON-NLS-1$
        folder.addView(PROPERTIES_VIEW_ID);
        // A placeholder in a visible folder lets the styles view open as a tab beside the marker
        // and properties views instead of in some default spot.
        folder.addPlaceholder("org.fenbevo.ui.StylesView"); //$NON-NLS-1$
    }

    private void createBottomLayout(IPageLayout layout) {
        IPlaceholderFolderLayout folder = layout.createPlaceholderFolder(
                "bottom", //$NON-NLS-1$
                IPageLayout.BOTTOM, 0.7f, layout.getEditorArea());
        folder.addPlaceholder("org.fenbevo.ui.NotesView"); //$NON-NLS-1$
        folder.addPlaceholder("org.fenbevo.ui.ThemesView"); //$NON-NLS-1$
    }

    private void createLeftLayout(IPageLayout layout) {
        layout.createPlaceholderFolder("left", //$NON-NLS-1$
                IPageLayout.LEFT, 0.37f, layout.getEditorArea()).addPlaceholder("org.fenbevo.ui.BrowserView"); //$NON-NLS-1$
    }

}
