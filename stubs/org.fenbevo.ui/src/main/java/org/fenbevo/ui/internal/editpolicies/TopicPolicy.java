// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.policy.IEditPolicy;

/** A policy working on the topics of all the request's targets. */
abstract class TopicPolicy implements IEditPolicy {

    protected static List<ITopic> getTopics(Request request) {
        List<ITopic> topics = new ArrayList<ITopic>();
        for (IPart part : request.getTargets()) {
            if (part.getModel() instanceof ITopic)
                topics.add((ITopic) part.getModel());
        }
        return topics;
    }
}
