/*
 * Eclipse UI plugin activator that publishes its running instance through a static field set in
 * start and cleared in stop, so getDefault returns null outside that window.
 */
package com.zenlalin.gtd.core;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.fenbevo.ui.internal.MindMapUIPlugin;

public class GTDCore extends AbstractUIPlugin {

    private static GTDCore plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Result is discarded; only the call's effect on MindMapUIPlugin matters.
        MindMapUIPlugin.getDefault();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static GTDCore getDefault() {
        return plugin;
    }

    public static final String PLUGIN_ID = "com.zenlalin.gtd.core";

}
