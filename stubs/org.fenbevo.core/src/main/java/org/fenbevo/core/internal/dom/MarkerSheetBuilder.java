// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.fenbevo.core.CoreException;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerResourceProvider;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Document;

/** Makes marker sheets: empty ones and ones read from a marker sheet XML. */
public class MarkerSheetBuilder {

    private IMarkerSheet workbookParentSheet;

    public IMarkerSheet createMarkerSheet(IMarkerResourceProvider resourceProvider) {
        Document doc = DOMUtils.createDocument();
        doc.appendChild(doc.createElement("marker-sheet")); //$NON-NLS-1$
        return new MarkerSheetImpl(doc.getDocumentElement(), resourceProvider, false);
    }

    public IMarkerSheet loadFromURL(URL url, IMarkerResourceProvider resourceProvider)
            throws IOException, CoreException {
        try (InputStream in = url.openStream()) {
            return new MarkerSheetImpl(DOMUtils.loadDocument(in).getDocumentElement(), resourceProvider, false);
        }
    }

    /** Names "%key" of the sheet's groups and markers become the value of "key". */
    public void loadProperties(InputStream in, IMarkerSheet sheet) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        for (IMarkerGroup group : sheet.getMarkerGroups()) {
            group.setName(resolve(properties, group.getName()));
            for (IMarker marker : group.getMarkers())
                marker.setName(resolve(properties, marker.getName()));
        }
    }

    private static String resolve(Properties properties, String name) {
        return name.startsWith("%") ? properties.getProperty(name.substring(1), name) : name; //$NON-NLS-1$
    }

    /** The sheet (the user's) where every workbook's marker sheet looks for the markers it lacks. */
    public void setWorkbookParentSheet(IMarkerSheet sheet) {
        this.workbookParentSheet = sheet;
    }

    IMarkerSheet getWorkbookParentSheet() {
        return workbookParentSheet;
    }
}
