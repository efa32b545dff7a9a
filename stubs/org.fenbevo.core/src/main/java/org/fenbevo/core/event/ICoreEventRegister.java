// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

public interface ICoreEventRegister {

    void register(String type);

    void unregisterAll();
}
