// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;

/** "modify" with "text" sets the titles; "add marker" with "markerId" adds that marker. */
public class ModifiablePolicy extends TopicPolicy {

    public void handle(Request request) {
        for (ITopic topic : getTopics(request)) {
            if ("add marker".equals(request.getType()))
                topic.addMarker((String) request.getParameter("markerId"));
            else if ("modify".equals(request.getType()) && request.hasParameter("text"))
                topic.setTitleText((String) request.getParameter("text"));
        }
    }
}
