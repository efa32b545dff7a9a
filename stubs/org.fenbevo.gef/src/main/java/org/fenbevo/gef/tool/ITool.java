// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tool;

import org.eclipse.swt.events.MouseEvent;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.event.KeyEvent;

public interface ITool {

    void setDomain(EditDomain domain);

    void handleRequest(Request request);

    boolean keyDown(KeyEvent ke, IViewer viewer);

    boolean keyUp(KeyEvent ke, IViewer viewer);

    boolean mouseDown(MouseEvent me, IViewer viewer);
}
