// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import org.eclipse.swt.widgets.Tree;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.part.IRootPart;

public interface ITreeViewer extends IViewer {

    Tree getTree();

    void setRootPart(IRootPart rootPart);
}
