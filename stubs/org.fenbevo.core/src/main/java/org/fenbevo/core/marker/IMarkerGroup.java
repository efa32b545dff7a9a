// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

import java.util.List;

import org.fenbevo.core.IIdentifiable;
import org.fenbevo.core.INamed;

public interface IMarkerGroup extends IIdentifiable, INamed {

    List<IMarker> getMarkers();

    void addMarker(IMarker marker);

    void removeMarker(IMarker marker);

    /** A topic holds at most one marker of a singleton group. */
    boolean isSingleton();

    void setSingleton(boolean singleton);
}
