// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.util;

import org.eclipse.swt.widgets.Display;

public class SWTEvent {

    public static void asyncExec(Runnable runnable, Display display) {
        display.asyncExec(runnable);
    }

    public static void exec(Runnable runnable, Display display) {
        if (display.getThread() == Thread.currentThread())
            runnable.run();
        else
            display.syncExec(runnable);
    }
}
