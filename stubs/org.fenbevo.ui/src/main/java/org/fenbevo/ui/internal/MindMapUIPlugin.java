// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.fenbevo.ui.internal.editpolicies.MindMapPolicies;

/** The bundle activator of org.fenbevo.ui. */
public class MindMapUIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "org.fenbevo.ui"; //$NON-NLS-1$

    private static MindMapUIPlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        MindMapPolicies.registerAll();
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static MindMapUIPlugin getDefault() {
        return plugin;
    }
}
