// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.views;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The perspective org.fenbevo.ui.perspective.mindmapping: the maps, the markers, notes and properties. */
public class MindMappingPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.addView("org.fenbevo.ui.MarkerView", IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea); //$NON-NLS-1$
        bottom.addView("org.fenbevo.ui.NotesView"); //$NON-NLS-1$
        bottom.addView(IPageLayout.ID_PROP_SHEET);
    }
}
