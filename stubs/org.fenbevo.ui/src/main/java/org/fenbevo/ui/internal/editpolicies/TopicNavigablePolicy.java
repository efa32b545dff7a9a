// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import java.util.List;

import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.gef.policy.IEditPolicy;

/**
 * "navigate left/right" give the parent / first child of the primary target,
 * "navigate up/previous" and "down/next" its siblings, as "navigationResult".
 */
public class TopicNavigablePolicy implements IEditPolicy {

    public void handle(Request request) {
        IPart part = request.getPrimaryTarget();
        if (part == null)
            return;
        String type = request.getType();
        IPart parent = part.getParent();
        IPart result = null;
        if ("navigate left".equals(type)) {
            if (!(parent instanceof IRootPart))
                result = parent;
        } else if ("navigate right".equals(type)) {
            if (!part.getChildren().isEmpty())
                result = part.getChildren().get(0);
        } else if (parent != null) {
            List<IPart> siblings = parent.getChildren();
            int index = siblings.indexOf(part)
                    + ("navigate up".equals(type) || "navigate previous".equals(type) ? -1 : 1);
            if (index >= 0 && index < siblings.size())
                result = siblings.get(index);
        }
        if (result != null)
            request.setResult("navigationResult", new IPart[] { result });
    }
}
