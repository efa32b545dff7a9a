/*
 * Supplies the text and icon for rows in a table of marker filters, filling only column 1: the
 * text is the element's name when it has one, and the image is a 16x16 icon built from a marker
 * and obtained through the inherited getImage.
 */
package com.zenlalin.ui.internal.prefs;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.fenbevo.core.INamed;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.ui.util.MarkerImageDescriptor;
import org.fenbevo.ui.viewers.ImageCachedLabelProvider;

public class MarkerFiltersLabelProvider extends ImageCachedLabelProvider
        implements ITableLabelProvider {

    public MarkerFiltersLabelProvider() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.fenbevo.ui.viewers.ImageCachedLabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        // Named elements are labelled by their name; anything else falls back to the parent's
        // text.
        if (element instanceof INamed)
            return ((INamed) element).getName();
        return super.getText(element);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.fenbevo.ui.viewers.ImageCachedLabelProvider#createImage(java.lang.Object
     * )
     */
    protected Image createImage(Object element) {
        // Only markers get an icon, and any failure while building the descriptor or image returns
        // null, so the row shows no icon instead of throwing.
        if (element instanceof IMarker) {
            try {
                return MarkerImageDescriptor.createFromMarker(
                        (IMarker) element, 16, 16).createImage(false);
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang
     * .Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Column 1 is the only one with an image; every other index, including 0, gets null.
        if (columnIndex == 1) {
            return getImage(element);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang
     * .Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        if (columnIndex == 1) {
            return getText(element);
        }
        // Other columns get an empty string rather than null.
        return ""; //$NON-NLS-1$
    }

}
