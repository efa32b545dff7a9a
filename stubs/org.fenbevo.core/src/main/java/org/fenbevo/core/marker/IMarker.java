// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

import org.fenbevo.core.IIdentifiable;
import org.fenbevo.core.INamed;

public interface IMarker extends IIdentifiable, INamed {

    IMarkerGroup getParent();

    /** The image of the marker, through its sheet's resource provider; null without one. */
    IMarkerResource getResource();

    String getResourcePath();

    /** Element.class gives the marker's DOM element. */
    Object getAdapter(Class adapter);
}
