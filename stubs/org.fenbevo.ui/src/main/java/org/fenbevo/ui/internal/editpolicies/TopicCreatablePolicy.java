// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;

/** "create" adds a new child topic (titled by "text", if given) to each target topic. */
public class TopicCreatablePolicy extends TopicPolicy {

    public void handle(Request request) {
        for (ITopic parent : getTopics(request)) {
            ITopic topic = parent.getOwnedWorkbook().createTopic();
            topic.setTitleText(request.hasParameter("text")
                    ? (String) request.getParameter("text") : "Topic");
            parent.add(topic);
        }
    }
}
