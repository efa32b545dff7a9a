// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import org.eclipse.swt.widgets.Widget;
import org.fenbevo.gef.part.IPart;

public interface ITreePart extends IPart {

    /** The part's TreeItem (the Tree for the root part). */
    Widget getWidget();
}
