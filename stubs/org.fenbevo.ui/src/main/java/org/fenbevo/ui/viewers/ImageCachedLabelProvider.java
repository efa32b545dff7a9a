// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.viewers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class ImageCachedLabelProvider extends LabelProvider {

    private final Map<Object, Image> images = new HashMap<Object, Image>();

    public Image getImage(Object element) {
        if (!images.containsKey(element))
            images.put(element, createImage(element));
        return images.get(element);
    }

    protected abstract Image createImage(Object element);

    public void dispose() {
        for (Image image : images.values()) {
            if (image != null)
                image.dispose();
        }
        images.clear();
        super.dispose();
    }
}
