// Stand-in for the host's org.fenbevo.cathy: written from ZenlaLin's callers.
package org.fenbevo.cathy.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** The product's plug-in base: the product bundle's activator extends it and keeps the application's preferences. */
public class CathyPlugin extends AbstractUIPlugin {

    public static final String RESTORE_LAST_SESSION = "restoreLastSession"; //$NON-NLS-1$

    private static CathyPlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static CathyPlugin getDefault() {
        return plugin;
    }
}
