// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editpolicies;

import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.GEF;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.policy.IEditPolicy;
import org.fenbevo.gef.tool.ITool;

/** "edit" reaching a part starts the domain's edit tool (the title edit tool) on it. */
public class EditablePolicy implements IEditPolicy {

    public void handle(Request request) {
        EditDomain domain = request.getTargetDomain();
        ITool tool = domain == null ? null : domain.getTool(GEF.TOOL_EDIT);
        if (tool != null) {
            domain.setActiveTool(GEF.TOOL_EDIT);
            tool.handleRequest(request);
        }
    }
}
