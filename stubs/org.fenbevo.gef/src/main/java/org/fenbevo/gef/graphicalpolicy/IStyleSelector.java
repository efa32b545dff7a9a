// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.graphicalpolicy;

import org.fenbevo.gef.part.IPart;

public interface IStyleSelector {

    /** The style value set on the part's own model, or null. */
    String getUserValue(IPart part, String key);
}
