/*
 * Viewer filter that keeps only ISeparator elements, but returns the unfiltered elements when none
 * are separators.
 */
package com.zenlalin.ui.internal;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SeparatorFilter extends ViewerFilter {

    /*
     * from org.eclipse.jface.viewers.ViewerFilter.
     */
    public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
        // For example, [sep, a] gives [sep], while [a, b] has no separators, so the original [a,
        // b] is returned.
        Object[] fils = super.filter(viewer, parent, elements);
        return (fils.length > 0) ? fils : elements;
    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return element instanceof ISeparator;
    }

}
