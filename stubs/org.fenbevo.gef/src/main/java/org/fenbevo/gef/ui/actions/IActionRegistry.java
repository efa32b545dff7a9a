// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.actions;

public interface IActionRegistry {

    void setParent(IActionRegistry parent);

    void removeAction(String id);
}
