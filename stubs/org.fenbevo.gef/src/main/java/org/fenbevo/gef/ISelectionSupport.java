// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.fenbevo.gef.part.IPart;

public interface ISelectionSupport {

    List<IPart> getPartSelection();

    ISelection getModelSelection();

    void setSelection(ISelection selection, boolean reveal);
}
