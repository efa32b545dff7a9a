// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tool;

import org.eclipse.swt.events.MouseEvent;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.event.KeyEvent;

/** A tool that passes requests on to the policies and takes no events. */
public abstract class AbstractTool implements ITool {

    private EditDomain domain;

    public EditDomain getDomain() {
        return domain;
    }

    public void setDomain(EditDomain domain) {
        this.domain = domain;
    }

    public void handleRequest(Request request) {
        internalHandleRequest(request);
    }

    protected void internalHandleRequest(Request request) {
        getDomain().dispatchRequest(request);
    }

    public boolean keyDown(KeyEvent ke, IViewer viewer) {
        return false;
    }

    public boolean keyUp(KeyEvent ke, IViewer viewer) {
        return false;
    }

    public boolean mouseDown(MouseEvent me, IViewer viewer) {
        return false;
    }
}
