// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal;

import java.util.Collection;

import org.fenbevo.gef.dnd.IDndSupport;
import org.fenbevo.ui.UIFactory;
import org.fenbevo.ui.internal.dnd.MindMapDndSupport;
import org.fenbevo.ui.tools.MindMapUIExtension;

/** Holds what the UI factory contributed at org.fenbevo.ui.uiFactory gives. */
public final class InternalMindMapUI {

    private static InternalMindMapUI instance;

    private UIFactory factory;

    private MindMapResourceManager resourceManager;

    private MindMapImages images;

    private MindMapTreePartFactory treePartFactory;

    private IDndSupport dndSupport;

    public static synchronized InternalMindMapUI getDefault() {
        if (instance == null)
            instance = new InternalMindMapUI();
        return instance;
    }

    public synchronized UIFactory getFactory() {
        if (factory == null) {
            Collection<UIFactory> factories = MindMapUIExtension.readExtensions(
                    "uiFactory", "factory"); //$NON-NLS-1$ //$NON-NLS-2$
            factory = factories.iterator().next();
        }
        return factory;
    }

    public synchronized MindMapResourceManager getResourceManager() {
        if (resourceManager == null)
            resourceManager = new MindMapResourceManager();
        return resourceManager;
    }

    public synchronized MindMapImages getImages() {
        if (images == null)
            images = getFactory().createMindMapImages();
        return images;
    }

    public synchronized MindMapTreePartFactory getMindMapTreePartFactory() {
        if (treePartFactory == null)
            treePartFactory = getFactory().createMindMapTreePartFactory();
        return treePartFactory;
    }

    public synchronized IDndSupport getMindMapDndSupport() {
        if (dndSupport == null)
            dndSupport = new MindMapDndSupport();
        return dndSupport;
    }
}
