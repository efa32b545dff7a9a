// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.tool.ITool;

/**
 * Routes requests: to the active tool, to the edit tool for "edit", else to
 * the primary target's edit policy of the role the request type belongs to.
 */
public class EditDomain {

    private static final Map<String, String> ROLES = new HashMap<String, String>();

    static {
        ROLES.put("add marker", "modifiable role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put("modify", "modifiable role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put("delete", "deletable role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put("create", "creatable role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put(GEF.REQ_EDIT, "editable role"); //$NON-NLS-1$
        ROLES.put("move", "movable role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put("drop", "drop target role"); //$NON-NLS-1$ //$NON-NLS-2$
        ROLES.put("sort", "sortable role"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private final Map<String, ITool> tools = new HashMap<String, ITool>();

    private ITool activeTool;

    private IViewer viewer;

    public IViewer getViewer() {
        return viewer;
    }

    public void setViewer(IViewer viewer) {
        this.viewer = viewer;
    }

    public void installTool(String toolId, ITool tool) {
        tools.put(toolId, tool);
        tool.setDomain(this);
    }

    public ITool getTool(String toolId) {
        return tools.get(toolId);
    }

    public ITool getActiveTool() {
        return activeTool;
    }

    public void setActiveTool(String toolId) {
        activeTool = toolId == null ? null : tools.get(toolId);
    }

    public void handleRequest(Request request) {
        request.setDomain(this);
        if (request.getTargetViewer() == null)
            request.setViewer(viewer);
        if (activeTool == null && GEF.REQ_EDIT.equals(request.getType()))
            setActiveTool(GEF.TOOL_EDIT);
        if (activeTool != null)
            activeTool.handleRequest(request);
        else
            dispatchRequest(request);
    }

    /**
     * Hands the request to its primary target for the role of its type; the
     * parts a navigation leads to become the selection.
     */
    public void dispatchRequest(Request request) {
        IPart target = request.getPrimaryTarget();
        if (target == null)
            return;
        target.handleRequest(request, getRole(request.getType()));
        Object result = request.getResult("navigationResult"); //$NON-NLS-1$
        if (result instanceof IPart[] && request.getTargetViewer() != null)
            request.getTargetViewer().setSelection(
                    new StructuredSelection((IPart[]) result), true);
    }

    private static String getRole(String type) {
        if (type.startsWith("navigate")) //$NON-NLS-1$
            return "navigable role"; //$NON-NLS-1$
        if (type.startsWith("extend") || type.startsWith("collapse")) //$NON-NLS-1$ //$NON-NLS-2$
            return "extendable role"; //$NON-NLS-1$
        return ROLES.get(type);
    }
}
