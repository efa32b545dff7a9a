// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.fenbevo.core.Core;
import org.fenbevo.core.marker.IMarkerResource;

public final class WorkbookUtilsImpl {

    /** Gives the marker the image of that path: the stream is written to the marker's resource. */
    public static void changeMarkerImage(String path, InputStream in, MarkerImpl target) {
        if (in == null)
            return;
        target.element.setAttribute("resource", path); //$NON-NLS-1$
        IMarkerResource resource = target.getResource();
        try (InputStream source = in; OutputStream out = resource == null ? null : resource.getOutputStream()) {
            if (out != null)
                source.transferTo(out);
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
    }
}
