// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

import java.io.InputStream;
import java.io.OutputStream;

public interface IMarkerResource {

    String getPath();

    InputStream getInputStream();

    /** null when the image can't be written. */
    OutputStream getOutputStream();
}
