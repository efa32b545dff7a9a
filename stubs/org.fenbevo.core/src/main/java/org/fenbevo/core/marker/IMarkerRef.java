// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.marker;

public interface IMarkerRef {

    String getMarkerId();

    /** The marker found through the workbook's marker sheet and its parent sheets; null if none has it. */
    IMarker getMarker();
}
