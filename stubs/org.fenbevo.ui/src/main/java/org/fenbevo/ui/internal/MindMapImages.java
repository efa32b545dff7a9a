// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** Image descriptors of the host bundle's icons/ folder; the UI factory may give a subclass. */
public class MindMapImages {

    private final Map<String, ImageDescriptor> cache = new HashMap<String, ImageDescriptor>();

    public ImageDescriptor get(String path, boolean enabled) {
        String key = path + (enabled ? "" : "#disabled"); //$NON-NLS-1$ //$NON-NLS-2$
        ImageDescriptor image = cache.get(key);
        if (image == null) {
            image = AbstractUIPlugin.imageDescriptorFromPlugin(
                    MindMapUIPlugin.PLUGIN_ID, "icons/" + path); //$NON-NLS-1$
            if (image != null && !enabled)
                image = ImageDescriptor.createWithFlags(image, SWT.IMAGE_DISABLE);
            if (image != null)
                cache.put(key, image);
        }
        return image;
    }
}
