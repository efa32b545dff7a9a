// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

public interface ICoreEventSource2 extends ICoreEventSource {

    /** The listener hears the next event of that type from this source only. */
    void registerOnceCoreEventListener(String type, ICoreEventListener listener);

    /** True while once-listeners of that type wait (a "workbookPreSaveOnce" one means: modified since the last save). */
    boolean hasOnceListeners(String type);
}
