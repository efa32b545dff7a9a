// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.fenbevo.core.Core;
import org.fenbevo.core.marker.AbstractMarkerResource;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerResource;
import org.fenbevo.core.marker.IMarkerResourceProvider;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.mindmap.IResourceManager;
import org.fenbevo.ui.util.Logger;

/**
 * The system marker sheet (markers/markerSheet.xml of this bundle) and the
 * user marker sheet (markers/markerSheet.xml of the working directory).
 */
public class MindMapResourceManager implements IResourceManager {

    private static final String MARKERS = "markers/"; //$NON-NLS-1$

    private static final String SHEET_FILE = "markerSheet.xml"; //$NON-NLS-1$

    private IMarkerSheet systemSheet;

    private IMarkerSheet userSheet;

    public synchronized IMarkerSheet getSystemMarkerSheet() {
        if (systemSheet == null) {
            MarkerFiles provider = new MarkerFiles(null);
            URL url = find(Platform.getBundle(MindMapUIPlugin.PLUGIN_ID), MARKERS + SHEET_FILE);
            try {
                systemSheet = url == null ? null
                        : Core.getMarkerSheetBuilder().loadFromURL(url, provider);
            } catch (Exception e) {
                Logger.log(e);
            }
            if (systemSheet == null)
                systemSheet = Core.getMarkerSheetBuilder().createMarkerSheet(provider);
        }
        return systemSheet;
    }

    public synchronized IMarkerSheet getUserMarkerSheet() {
        if (userSheet == null) {
            File dir = getUserMarkersDir();
            MarkerFiles provider = new MarkerFiles(dir);
            File file = new File(dir, SHEET_FILE);
            try {
                if (file.isFile())
                    userSheet = Core.getMarkerSheetBuilder().loadFromURL(
                            file.toURI().toURL(), provider);
            } catch (Exception e) {
                Logger.log(e);
            }
            if (userSheet == null)
                userSheet = Core.getMarkerSheetBuilder().createMarkerSheet(provider);
            userSheet.setParentSheet(getSystemMarkerSheet());
            Core.getMarkerSheetBuilder().setWorkbookParentSheet(userSheet);
        }
        return userSheet;
    }

    public void saveUserMarkerSheet() {
        File dir = getUserMarkersDir();
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, SHEET_FILE));
            try {
                getUserMarkerSheet().save(out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private static File getUserMarkersDir() {
        return new File(Core.getWorkspace().getWorkingDirectory(), MARKERS);
    }

    protected static URL find(Bundle bundle, String path) {
        return bundle == null ? null : FileLocator.find(bundle, new Path(path), null);
    }

    /** Marker images: files of the user markers folder, or of this bundle when dir is null. */
    private static class MarkerFiles implements IMarkerResourceProvider {

        private final File dir;

        MarkerFiles(File dir) {
            this.dir = dir;
        }

        public IMarkerResource getMarkerResource(IMarker marker) {
            return new AbstractMarkerResource(marker, MARKERS) {
                public InputStream getInputStream() {
                    try {
                        if (dir == null) {
                            URL url = find(Platform.getBundle(MindMapUIPlugin.PLUGIN_ID), getFullPath());
                            return url == null ? null : url.openStream();
                        }
                        File file = new File(dir.getParentFile(), getFullPath());
                        return file.isFile() ? new FileInputStream(file) : null;
                    } catch (IOException e) {
                        return null;
                    }
                }

                public OutputStream getOutputStream() {
                    if (dir == null)
                        return null;
                    File file = new File(dir.getParentFile(), getFullPath());
                    file.getParentFile().mkdirs();
                    try {
                        return new FileOutputStream(file);
                    } catch (IOException e) {
                        return null;
                    }
                }
            };
        }
    }
}
