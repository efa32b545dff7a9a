// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;

/**
 * "move" (and "drop") puts the target topics under the topic of the part in
 * "parent", at "index" if given; a topic never goes under itself.
 */
public class TopicMovablePolicy extends TopicPolicy {

    public void handle(Request request) {
        Object parentPart = request.getParameter("parent");
        if (!(parentPart instanceof IPart) || !(((IPart) parentPart).getModel() instanceof ITopic))
            return;
        ITopic parent = (ITopic) ((IPart) parentPart).getModel();
        Integer index = (Integer) request.getParameter("index");
        for (ITopic topic : getTopics(request)) {
            if (topic.isRoot() || isAncestor(topic, parent))
                continue;
            if (index == null)
                parent.add(topic);
            else
                parent.add(topic, index++);
        }
    }

    private static boolean isAncestor(ITopic topic, ITopic descendant) {
        for (ITopic t = descendant; t != null; t = t.getParent()) {
            if (t == topic)
                return true;
        }
        return false;
    }
}
