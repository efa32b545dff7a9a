/*
 * Loads a plugin's marker sheet from markers/markerSheet.xml in its bundle and adds properties
 * from a markers/markerSheet properties file when ResourceFinder finds one. Markers of the sheet
 * get their data through PluginMarkerResourceProvider, which looks the bundle up by id each time a
 * stream is opened and only supports reading. A failed XML load is logged and yields a null sheet.
 * A missing properties file or a failed properties load still returns the sheet. The private
 * constructor leaves INSTANCE as the only instance.
 */
package com.zenlalin.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.fenbevo.core.Core;
import org.fenbevo.core.marker.AbstractMarkerResource;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerResource;
import org.fenbevo.core.marker.IMarkerResourceProvider;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.internal.MindMapResourceManager;
import org.fenbevo.ui.util.Logger;
import org.fenbevo.ui.util.ResourceFinder;

public class MOTResourceManager extends MindMapResourceManager {
    private static final String PATH_MARKERS = "markers/";

    private static final String MARKER_SHEET_XML = "markerSheet.xml";

    private static final String MARKER_SHEET = "markerSheet";

    private static final String EXT_PROPERTIES = ".properties";

    public static final MOTResourceManager INSTANCE = new MOTResourceManager();

    private MOTResourceManager()
    {
    }

    /**
     * Returns null if no bundle has this id, if the bundle has no sheet XML, or if the XML fails
     * to load.
     */
    public IMarkerSheet createPluginMarkerSheet(String pluginId)
    {
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle == null)
            return null;

        IPath sheetPath = new Path(PATH_MARKERS + MARKER_SHEET_XML);
        // FileLocator.find returns null when the bundle has no such entry, which falls through to
        // the final return null.
        URL sheetURL = FileLocator.find(bundle, sheetPath, null);
        if (sheetURL != null) {
            try {
                IMarkerSheet sheet = Core.getMarkerSheetBuilder()
                        .loadFromURL(sheetURL, new PluginMarkerResourceProvider(pluginId));

                // The properties file is optional; without it the sheet is returned as loaded from
                // the XML.
                URL propertiesURL = ResourceFinder
                        .findResource(pluginId, PATH_MARKERS, MARKER_SHEET, EXT_PROPERTIES);
                if (propertiesURL != null) {
                    try {
                        InputStream is = propertiesURL.openStream();
                        if (is != null) {
                            try {
                                Core.getMarkerSheetBuilder().loadProperties(is, sheet);
                            } finally {
                                // Close errors are swallowed so they cannot replace the load
                                // result or discard the sheet.
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failed properties load is only logged, so the sheet from the XML is
                        // still returned.
                        Logger.log(e,
                                "Failed to load system marker properties: " + propertiesURL); //$NON-NLS-1$
                    }
                }
                return sheet;
            } catch (Exception e) {
                Logger.log(e, "Failed to load system marker from: " + sheetURL); //$NON-NLS-1$
                return null;
            }
        }
        return null;
    }

    /**
     * Provider bound to one bundle id; it creates a new resource object for each marker requested,
     * and isPermanent reports false.
     */
    private static class PluginMarkerResourceProvider implements IMarkerResourceProvider {

        private String bundleId;

        PluginMarkerResourceProvider(String bundleId)
        {
            this.bundleId = bundleId;
        }

        public IMarkerResource getMarkerResource(IMarker marker)
        {
            return new PluginMarkerResource(marker);
        }

        public boolean isPermanent()
        {
            return false;
        }

        private class PluginMarkerResource extends AbstractMarkerResource {

            public PluginMarkerResource(IMarker marker)
            {
                // Marker resources are rooted in the same markers/ folder as the sheet XML.
                super(marker, PATH_MARKERS);
            }

            /**
             * Returns null instead of throwing when the URL cannot be found or its stream cannot
             * be opened.
             */
            public InputStream getInputStream()
            {
                URL url = getURL();
                if (url == null)
                    return null;
                try {
                    return url.openStream();
                } catch (IOException e) {
                    return null;
                }
            }

            public OutputStream getOutputStream()
            {
                // Plugin marker resources are read-only, so no output stream is offered.
                return null;
            }

            private URL getURL()
            {
                // The bundle is looked up again on every call instead of being stored in a field.
                Bundle bundle = Platform.getBundle(bundleId);
                return MOTResourceManager.find(bundle, getFullPath());
            }

            @Override
            public boolean equals(Object obj)
            {
                if (obj == this)
                    return true;
                // Only another PluginMarkerResource can be equal; the superclass then compares the
                // rest.
                if (obj == null || !(obj instanceof PluginMarkerResource))
                    return false;
                return super.equals(obj);
            }
        }
    }

}
