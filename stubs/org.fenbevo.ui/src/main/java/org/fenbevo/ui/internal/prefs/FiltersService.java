// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.prefs;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.viewers.Viewer;
import org.fenbevo.gef.IViewer;

public class FiltersService {

    private static final FiltersService INSTANCE = new FiltersService();

    private final Map<Object, Set<Object>> exceptions = new WeakHashMap<Object, Set<Object>>();

    public static FiltersService getInstance() {
        return INSTANCE;
    }

    public void addFiltersException(IViewer viewer, Object element) {
        Set<Object> set = exceptions.get(viewer);
        if (set == null) {
            set = new LinkedHashSet<Object>();
            exceptions.put(viewer, set);
        }
        set.add(element);
    }

    public void removeFiltersException(IViewer viewer, Object element) {
        Set<Object> set = exceptions.get(viewer);
        if (set != null)
            set.remove(element);
    }

    public Collection<Object> getExceptions(Viewer viewer) {
        Set<Object> set = exceptions.get(viewer);
        if (set == null)
            return Collections.emptySet();
        return set;
    }
}
