// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.marker.IMarkerSheet;

public interface IResourceManager {

    IMarkerSheet getSystemMarkerSheet();

    IMarkerSheet getUserMarkerSheet();

    void saveUserMarkerSheet();
}
