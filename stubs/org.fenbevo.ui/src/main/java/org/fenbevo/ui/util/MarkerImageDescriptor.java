// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.util;

import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerResource;

public class MarkerImageDescriptor extends ImageDescriptor {

    private final IMarker marker;

    private final int width;

    private final int height;

    private MarkerImageDescriptor(IMarker marker, int width, int height) {
        this.marker = marker;
        this.width = width;
        this.height = height;
    }

    public static ImageDescriptor createFromMarker(IMarker marker, int width,
            int height) {
        return new MarkerImageDescriptor(marker, width, height);
    }

    public ImageData getImageData(int zoom) {
        IMarkerResource resource = marker.getResource();
        if (resource == null)
            return null;
        try (InputStream in = resource.getInputStream()) {
            if (in == null)
                return null;
            ImageData data = new ImageData(in);
            return data.scaledTo(width * zoom / 100, height * zoom / 100);
        } catch (Exception e) {
            return null;
        }
    }
}
