// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.fenbevo.core.CoreException;

public interface IMarkerSheet {

    List<IMarkerGroup> getMarkerGroups();

    /** Looks in this sheet, then in its parent sheet. */
    IMarker findMarker(String markerId);

    IMarkerGroup findMarkerGroup(String groupId);

    void setParentSheet(IMarkerSheet parent);

    /** Adds the groups and markers (with their images) of the source that this sheet lacks. */
    void importFrom(IMarkerSheet source);

    void save(OutputStream out) throws IOException, CoreException;
}
