// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.tools;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.fenbevo.ui.util.Logger;

public final class MindMapUIExtension {

    @SuppressWarnings("unchecked")
    public static <T> Collection<T> readExtensions(String extensionPoint,
            String elementName) {
        Collection<T> list = new ArrayList<T>();
        IConfigurationElement[] elements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.fenbevo.ui", extensionPoint);
        for (IConfigurationElement element : elements) {
            if (elementName.equals(element.getName())) {
                try {
                    list.add((T) element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    Logger.log(e);
                }
            }
        }
        return list;
    }
}
