// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

public interface ICoreEventListener {

    /** A listener that does nothing: registered once on "workbookPreSaveOnce" it marks a workbook as modified. */
    ICoreEventListener NULL = new ICoreEventListener() {
        public void handleCoreEvent(CoreEvent event) {
        }
    };

    void handleCoreEvent(CoreEvent event);
}
