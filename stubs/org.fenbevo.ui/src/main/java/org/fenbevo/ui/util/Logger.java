// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class Logger {

    public static void log(Throwable e) {
        log(e, e.getMessage());
    }

    public static void log(Throwable e, String message) {
        Platform.getLog(Logger.class).log(
                new Status(IStatus.ERROR, "org.fenbevo.ui", message, e));
    }
}
