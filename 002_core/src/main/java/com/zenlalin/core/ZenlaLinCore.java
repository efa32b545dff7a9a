/*
 * The bundle's Plugin instance, kept in a static field between start and stop; getDefault returns
 * null before start and after stop.
 */
package com.zenlalin.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ZenlaLinCore extends Plugin {

    private static ZenlaLinCore plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static ZenlaLinCore getDefault() {
        return plugin;
    }

}
