// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.util;

import java.util.HashMap;
import java.util.Map;

/** Named values a viewer holds for its parts (e.g. "actions"). */
public class Properties {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }
}
