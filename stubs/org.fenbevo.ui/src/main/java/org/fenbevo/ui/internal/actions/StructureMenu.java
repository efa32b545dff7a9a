// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.actions;

import org.eclipse.jface.action.MenuManager;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;

/** The context menu of an editor page's viewer, filled anew by its listeners each time it shows; the stand-in offers no map structures of its own. */
public class StructureMenu extends MenuManager {

    public StructureMenu() {
        super("Structure");
        setRemoveAllWhenShown(true);
    }

    public void setActivePage(IGraphicalEditorPage activePage) {
        setVisible(activePage != null);
    }
}
