// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.gef.dnd.IDndSupport;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.ui.internal.InternalMindMapUI;
import org.fenbevo.ui.internal.MindMapImages;
import org.fenbevo.ui.internal.editor.WorkbookRefManager;

public final class MindMapUI {

    public static IResourceManager getResourceManager() {
        return InternalMindMapUI.getDefault().getResourceManager();
    }

    public static MindMapImages getImages() {
        return InternalMindMapUI.getDefault().getImages();
    }

    public static IPartFactory getMindMapTreePartFactory() {
        return InternalMindMapUI.getDefault().getMindMapTreePartFactory();
    }

    public static IDndSupport getMindMapDndSupport() {
        return InternalMindMapUI.getDefault().getMindMapDndSupport();
    }

    public static WorkbookRefManager getWorkbookRefManager() {
        return WorkbookRefManager.getInstance();
    }
}
