// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;

/** "delete" with "markerId" removes that marker from the topics, without it removes the topics. */
public class DeletablePolicy extends TopicPolicy {

    public void handle(Request request) {
        String markerId = (String) request.getParameter("markerId");
        for (ITopic topic : getTopics(request)) {
            if (markerId != null)
                topic.removeMarker(markerId);
            else if (topic.getParent() != null)
                topic.getParent().remove(topic);
        }
    }
}
