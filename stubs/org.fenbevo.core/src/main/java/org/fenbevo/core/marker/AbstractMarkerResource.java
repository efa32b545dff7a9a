// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

import java.util.Objects;

/** A marker image found at a folder path plus the marker's resource path. */
public abstract class AbstractMarkerResource implements IMarkerResource {

    private final IMarker marker;

    private final String folder;

    public AbstractMarkerResource(IMarker marker, String folder) {
        this.marker = marker;
        this.folder = folder;
    }

    public String getPath() {
        return marker.getResourcePath();
    }

    protected String getFullPath() {
        return folder + getPath();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractMarkerResource))
            return false;
        AbstractMarkerResource that = (AbstractMarkerResource) obj;
        return marker.equals(that.marker) && Objects.equals(getFullPath(), that.getFullPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(marker, getFullPath());
    }
}
