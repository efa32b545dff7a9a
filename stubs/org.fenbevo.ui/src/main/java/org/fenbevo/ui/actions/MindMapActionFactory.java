// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public abstract class MindMapActionFactory extends ActionFactory {

    public static final MindMapActionFactory OPEN_HYPERLINK = new MindMapActionFactory(
            "org.fenbevo.ui.openHyperlink") {
        public IWorkbenchAction create(IWorkbenchWindow window) {
            RetargetAction action = new RetargetAction(getId(), "Open Hyperlink");
            window.getPartService().addPartListener(action);
            return action;
        }
    };

    protected MindMapActionFactory(String actionId) {
        super(actionId);
    }
}
