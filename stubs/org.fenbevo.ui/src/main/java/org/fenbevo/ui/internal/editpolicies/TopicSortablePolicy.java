// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;

/** "sort" orders the attached children of the target topics by title. */
public class TopicSortablePolicy extends TopicPolicy {

    public void handle(Request request) {
        for (ITopic parent : getTopics(request)) {
            List<ITopic> children = new ArrayList<ITopic>(parent.getChildren(ITopic.ATTACHED));
            children.sort(Comparator.comparing(ITopic::getTitleText, String.CASE_INSENSITIVE_ORDER));
            for (int i = 0; i < children.size(); i++)
                parent.add(children.get(i), i);
        }
    }
}
