// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.ICoreEventListener;

/** The listeners of one event source; every event it dispatches also reaches the global support. */
public class CoreEventSupport {

    public static final CoreEventSupport GLOBAL_EVENT_SUPPORT = new CoreEventSupport();

    private final Map<String, List<ICoreEventListener>> listeners = new HashMap<String, List<ICoreEventListener>>();

    private final Map<String, List<ICoreEventListener>> onceListeners = new HashMap<String, List<ICoreEventListener>>();

    public synchronized void register(String type, ICoreEventListener listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<ICoreEventListener>()).add(listener);
    }

    public synchronized void unregister(String type, ICoreEventListener listener) {
        List<ICoreEventListener> list = listeners.get(type);
        if (list != null)
            list.remove(listener);
    }

    public synchronized void registerOnce(String type, ICoreEventListener listener) {
        onceListeners.computeIfAbsent(type, t -> new ArrayList<ICoreEventListener>()).add(listener);
    }

    public synchronized boolean hasOnceListeners(String type) {
        List<ICoreEventListener> once = onceListeners.get(type);
        return once != null && !once.isEmpty();
    }

    public void dispatch(CoreEvent event) {
        List<ICoreEventListener> targets = new ArrayList<ICoreEventListener>();
        synchronized (this) {
            List<ICoreEventListener> list = listeners.get(event.getType());
            if (list != null)
                targets.addAll(list);
            List<ICoreEventListener> once = onceListeners.remove(event.getType());
            if (once != null)
                targets.addAll(once);
        }
        for (ICoreEventListener listener : targets)
            listener.handleCoreEvent(event);
        if (this != GLOBAL_EVENT_SUPPORT)
            GLOBAL_EVENT_SUPPORT.dispatch(event);
    }
}
