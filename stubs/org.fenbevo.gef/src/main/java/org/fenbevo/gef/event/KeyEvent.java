// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.event;

public class KeyEvent {

    public final char character;

    public KeyEvent(org.eclipse.swt.events.KeyEvent e) {
        this.character = e.character;
    }
}
