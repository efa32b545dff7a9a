// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.util;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ResourceFinder {

    public static URL findResource(String pluginId, String path, String name,
            String ext) {
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle == null)
            return null;
        return FileLocator.find(bundle, new Path(path + name + ext), null);
    }
}
