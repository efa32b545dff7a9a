// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

public interface IMarkerResourceProvider {

    IMarkerResource getMarkerResource(IMarker marker);
}
