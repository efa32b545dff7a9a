// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.style;

import org.fenbevo.gef.graphicalpolicy.IStyleSelector;
import org.fenbevo.gef.part.IPart;

/**
 * Style values of mind-map parts by style family. The stand-in's model keeps
 * no styles on topics (nothing sets one), so no part has a value of its own.
 */
public abstract class MindMapStyleSelectorBase implements IStyleSelector {

    public abstract String getFamilyName(IPart source);

    public String getUserValue(IPart part, String key) {
        return null;
    }
}
