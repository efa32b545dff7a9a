/*
 * Builds a perspective's starting layout around the editor area: a right folder with the marker
 * and properties views, a bottom placeholder for the notes view and a left placeholder for a
 * browser view. It also adds show-view shortcuts and a shortcut to the Today perspective.
 */
package com.zenlalin.ui.internal;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

@SuppressWarnings("restriction")
public class Inbox implements IPerspectiveFactory {

	public static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

	public static final String PROPERTIES_VIEW_ID = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	public static final String ID = "com.zenlalin.ui.perspective.inbox";
			
	@Override
	public void createInitialLayout(IPageLayout layout) {
		createRightLayout(layout);
		createBottomLayout(layout);
		createLeftLayout(layout);

		layout.addShowViewShortcut("org.fenbevo.ui.MarkerView");
		layout.addShowViewShortcut("org.fenbevo.ui.NotesView");
		layout.addShowViewShortcut(PROPERTIES_VIEW_ID);
		layout.addPerspectiveShortcut(Today.ID);
	}

	/**
	 * With RIGHT and a ratio of 0.74, the editor area keeps 74% of the width and the folder takes
	 * the remaining 26%.
	 */
	private void createRightLayout(IPageLayout layout) {
		IFolderLayout folder = layout.createFolder("right", IPageLayout.RIGHT, //$NON-NLS-1$
				0.74f, layout.getEditorArea());
		folder.addView("org.fenbevo.ui.MarkerView"); //$NON-NLS-1$
		folder.addView(PROPERTIES_VIEW_ID);
	}

	/**
	 * This runs after the right folder is created, so it splits only the editor area's share; the
	 * editor keeps the top 70%.
	 */
	private void createBottomLayout(IPageLayout layout) {
	IPlaceholderFolderLayout folder = layout
			.createPlaceholderFolder(
					"bottom", IPageLayout.BOTTOM, 0.7f, layout.getEditorArea()); //$NON-NLS-1$
		folder.addPlaceholder("org.fenbevo.ui.NotesView"); //$NON-NLS-1$
	}

	/**
	 * The left placeholder takes 37% of whatever the editor area holds at this point, and it stays
	 * empty until its view is opened.
	 */
	private void createLeftLayout(IPageLayout layout) {
	IPlaceholderFolderLayout leftLayout = layout
			.createPlaceholderFolder(
					"left", IPageLayout.LEFT, 0.37f, layout.getEditorArea()); //$NON-NLS-1$
	leftLayout.addPlaceholder("org.fenbevo.ui.BrowserView"); //$NON-NLS-1$
	}
}
