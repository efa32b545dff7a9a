// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.part;

import java.util.HashMap;
import java.util.Map;

/** The parts of one viewer by their models. */
public class PartRegistry {

    private final Map<Object, IPart> parts = new HashMap<Object, IPart>();

    public void register(Object model, IPart part) {
        parts.put(model, part);
    }

    public void unregister(Object model, IPart part) {
        if (parts.get(model) == part)
            parts.remove(model);
    }

    public IPart getPartByModel(Object model) {
        return parts.get(model);
    }
}
