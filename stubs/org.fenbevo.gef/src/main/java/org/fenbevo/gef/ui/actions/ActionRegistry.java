// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.actions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;

/** The actions of a part. */
public class ActionRegistry implements IActionRegistry {

    private final Map<String, IAction> actions = new HashMap<String, IAction>();

    public void setParent(IActionRegistry parent) {
    }

    public void removeAction(String id) {
        actions.remove(id);
    }
}
