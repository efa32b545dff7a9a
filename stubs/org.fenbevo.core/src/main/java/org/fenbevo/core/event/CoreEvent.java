// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

import java.util.EventObject;

public class CoreEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String type;

    private final Object target;

    private final Object newValue;

    public CoreEvent(ICoreEventSource source, String type, Object target, Object newValue) {
        super(source);
        this.type = type;
        this.target = target;
        this.newValue = newValue;
    }

    public ICoreEventSource getEventSource() {
        return (ICoreEventSource) getSource();
    }

    public String getType() {
        return type;
    }

    public Object getTarget() {
        return target;
    }

    public Object getNewValue() {
        return newValue;
    }
}
