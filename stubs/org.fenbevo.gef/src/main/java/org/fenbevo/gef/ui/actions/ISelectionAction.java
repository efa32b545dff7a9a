// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.actions;

import org.eclipse.jface.viewers.ISelection;

/** An action that follows the selection of its page's viewer. */
public interface ISelectionAction {

    void setSelection(ISelection selection);
}
