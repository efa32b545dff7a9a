// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.event;

import org.fenbevo.core.internal.event.CoreEventSupport;

public interface ICoreEventSource {

    CoreEventSupport getCoreEventSupport();
}
