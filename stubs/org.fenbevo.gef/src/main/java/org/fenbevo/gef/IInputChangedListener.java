// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef;

public interface IInputChangedListener {

    void inputChanged(IViewer viewer, Object newInput, Object oldInput);
}
