// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.core.internal.event.CoreEventSupport;

public class CoreEventRegister implements ICoreEventRegister {

    private final CoreEventSupport support;

    private final ICoreEventListener listener;

    private final List<String> types = new ArrayList<String>();

    public CoreEventRegister(ICoreEventSource source, ICoreEventListener listener) {
        this(source.getCoreEventSupport(), listener);
    }

    public CoreEventRegister(CoreEventSupport support, ICoreEventListener listener) {
        this.support = support;
        this.listener = listener;
    }

    public void register(String type) {
        support.register(type, listener);
        types.add(type);
    }

    public void unregisterAll() {
        for (String type : types)
            support.unregister(type, listener);
        types.clear();
    }
}
