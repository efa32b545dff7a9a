// Stand-in for the host's org.fenbevo.cathy: written from ZenlaLin's callers.
package org.fenbevo.cathy.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

/** The application's default preferences, in the node of the product bundle. */
public class CathyPrefInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        DefaultScope.INSTANCE.getNode(CathyPlugin.getDefault().getBundle().getSymbolicName())
                .putBoolean(CathyPlugin.RESTORE_LAST_SESSION, false);
    }
}
