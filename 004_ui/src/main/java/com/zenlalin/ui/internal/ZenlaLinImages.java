/*
 * Resolves an image file name through FileLocator in this bundle, and delegates to the host image
 * set only when icons/<fileName> is not found there.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.fenbevo.ui.internal.MindMapImages;

/**
 * The host's images plus the ones in this bundle's icons folder.
 */
public class ZenlaLinImages extends MindMapImages {

    @Override
    public ImageDescriptor get(String fileName, boolean enabled) {
        URL url = FileLocator.find(Activator.getDefault().getBundle(),
                new Path("icons/" + fileName), null); //$NON-NLS-1$
        if (url == null)
            return super.get(fileName, enabled);
        ImageDescriptor image = ImageDescriptor.createFromURL(url);
        // For a disabled request, the found image is wrapped with SWT.IMAGE_DISABLE to give a
        // greyed copy; for host images the superclass handles the enabled flag.
        return enabled ? image : ImageDescriptor.createWithFlags(image, SWT.IMAGE_DISABLE);
    }
}
