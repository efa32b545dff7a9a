/*
 * Instantiates contributions to one of this plug-in's extension points: every configuration
 * element with the given name has its "class" attribute created and added to one collection, with
 * failures logged.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.fenbevo.ui.util.Logger;

public final class ZenlaLinUIExtension {

    private ZenlaLinUIExtension() {
    }

    /**
     * The cast to T is unchecked and erased at runtime, so a contribution of the wrong type fails
     * only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Collection<T> readExtensions(String extensionPoint,
            String elementName) {
        try {
            IExtensionPoint point = Platform.getExtensionRegistry()
                    .getExtensionPoint(Activator.PLUGIN_ID, extensionPoint);
            // An undeclared extension point gives the shared empty list instead of null.
            if (point == null)
                return Collections.EMPTY_LIST;

            Collection<T> list = new ArrayList<T>();
            IExtension[] exts = point.getExtensions();
            for (int i = 0; i < exts.length; i++) {
                IConfigurationElement[] elements = exts[i]
                        .getConfigurationElements();
                for (int j = 0; j < elements.length; j++) {
                    if (elementName.equals(elements[j].getName())) {
                        // A failing element is logged and skipped, so one broken contribution does
                        // not drop the rest.
                        try {
                            list.add((T) elements[j]
                                    .createExecutableExtension("class")); //$NON-NLS-1$
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            Logger.log(e);
        }
        return Collections.EMPTY_LIST;
    }
}
