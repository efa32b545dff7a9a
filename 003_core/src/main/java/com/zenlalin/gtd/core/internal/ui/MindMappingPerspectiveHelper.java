package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.ui.FilterGroupDescriptor;

/**
 * The host's Mind Mapping perspective: shows maps, with no list.
 */
public final class MindMappingPerspectiveHelper extends PerspectiveHelper {

    public static final MindMappingPerspectiveHelper INSTANCE = new MindMappingPerspectiveHelper();

    private MindMappingPerspectiveHelper() {
        super("org.fenbevo.ui.perspective.mindmapping", 6, "mindmapping"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public FilterGroupDescriptor getPredefinedFilters() {
        return null;
    }

    @Override
    public boolean showAsMap() {
        return true;
    }

}
