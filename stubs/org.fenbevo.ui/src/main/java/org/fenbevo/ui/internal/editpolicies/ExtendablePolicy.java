// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.core.ITopic;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.policy.AbstractEditPolicy;
import org.fenbevo.ui.commands.ModifyFoldedCommand;

/** "extend"/"collapse" (un)fold the targets' topics; "... all" their descendants too. */
public class ExtendablePolicy extends AbstractEditPolicy {

    public void handle(Request request) {
        String type = request.getType();
        IViewer viewer = request.getTargetViewer();
        List<IPart> parts = getAllFoldableParts(viewer, request.getTargets(),
                type.endsWith(" all"));
        List<Object> sources = new ArrayList<Object>();
        for (IPart part : parts)
            sources.add(part.getModel());
        if (!sources.isEmpty())
            saveAndRun(new ModifyFoldedCommand(sources, type.startsWith("collapse")),
                    request.getTargetDomain());
    }

    /** The parts whose topics have children, and with includeSubpart those among their descendants. */
    protected List<IPart> getAllFoldableParts(IViewer viewer,
            List<? extends IPart> parts, boolean includeSubpart) {
        List<IPart> list = new ArrayList<IPart>();
        for (IPart part : parts) {
            Object model = part.getModel();
            if (model instanceof ITopic && !((ITopic) model).getAllChildren().isEmpty())
                list.add(part);
            if (includeSubpart)
                list.addAll(getAllFoldableParts(viewer, part.getChildren(), true));
        }
        return list;
    }
}
