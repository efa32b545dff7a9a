// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.dnd;

import org.eclipse.swt.dnd.Transfer;
import org.fenbevo.gef.dnd.IDndSupport;

/** Mind-map viewers drag their topics with MindMapElementTransfer. */
public class MindMapDndSupport implements IDndSupport {

    public Transfer[] getTransfers() {
        return new Transfer[] { MindMapElementTransfer.getInstance() };
    }
}
