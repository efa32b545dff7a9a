/*
 * Static helpers that classify markers by the id of their group and resolve the markers a topic
 * carries, including ones inherited from its ancestors. getAllMarkerRefs merges a topic's own
 * marker refs with its ancestors' refs, nearest ancestor first, adding an inherited ref only when
 * no ref already collected shares its group. getContext picks a context-group marker from that
 * merged set, and groupByContext buckets tasks by it.
 */
package com.zenlalin.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerRef;

public final class UTags {

    public static boolean isContext(final IMarker m) {
        if (m == null) {
            return false;
        }
        IMarkerGroup parent = m.getParent();
        if (parent == null) {
            return false;
        }
        return "contextMarkers".equals(parent.getId()); //$NON-NLS-1$
    }

    public static Map<IMarker, List<ITask>> groupByContext(final Collection<ITask> tasks) {

        // A null key sorts after every marker, and the others sort by name. Contexts "Work", null
        // and "Home" give the order Home, Work, null. Two distinct markers with equal names share
        // one bucket.
        Map<IMarker, List<ITask>> result =
                new TreeMap<>(new Comparator<IMarker>() {
                    @Override
                    public int compare(final IMarker m1, final IMarker m2) {
                        if (m1 == null) {
                            return m2 == null ? 0 : 1;
                        }
                        if (m2 == null) {
                            return -1;
                        }
                        return m1.getName().compareTo(m2.getName());
                    }
                });

        for (ITask task : tasks) {
            // Topics with no context are grouped under the null key, which this comparator
            // permits.
            IMarker context = UTags.getContext(task.getTopic());
            List<ITask> ts = result.get(context);
            if (ts == null) {
                ts = new ArrayList<>();
                result.put(context, ts);
            }
            ts.add(task);
        }

        return result;
    }

    public static IMarker getContext(final ITopic topic) {
        Set<IMarkerRef> markerRefs = getAllMarkerRefs(topic);
        // Iteration is over a HashSet, so if several context refs are present, which one is
        // returned is not fixed.
        for (IMarkerRef mr : markerRefs) {
            IMarker m = mr.getMarker();
            if (UTags.isContext(m)) {
                return m;
            }
        }
        return null;
    }

    public static Set<IMarkerRef> getAllMarkerRefs(final ITopic topic) {
        Set<IMarkerRef> result = new HashSet<>();
        // All of the topic's own refs are added unfiltered, even several from one group.
        result.addAll(topic.getMarkerRefs());
        ITopic current = topic.getParent();
        while (current != null) {
            Set<IMarkerRef> mRefsOfParent = current.getMarkerRefs();
            for (IMarkerRef mr : mRefsOfParent) {
                IMarker m = mr.getMarker();
                // Refs with no marker or no group are skipped, because noMarkersOfSuchGroup reads
                // the group's id and needs it present.
                if (m == null || m.getParent() == null) {
                    continue;
                }
                // The check runs against the growing result, so a second ref of the same group
                // from the same ancestor, or from a farther one, is rejected.
                if (noMarkersOfSuchGroup(mr, result)) {
                    result.add(mr);
                }
            }
            current = current.getParent();
        }
        return result;
    }

    /**
     * True when no collected ref has a marker whose group id equals mr's group id. Collected refs
     * lacking a marker or group never block.
     */
    private static boolean noMarkersOfSuchGroup(final IMarkerRef mr, final Set<IMarkerRef> result) {
        if (mr.getMarker() == null) {
            return false;
        }
        IMarkerGroup parent = mr.getMarker().getParent();
        for (IMarkerRef m : result) {
            if (m.getMarker() != null && m.getMarker().getParent() != null
                    && parent.getId().equals(m.getMarker().getParent().getId())) {
                return false;
            }
        }
        return true;

    }

    public static boolean isAction(final IMarker m) {
        if (m == null) {
            return false;
        }
        IMarkerGroup parent = m.getParent();
        if (parent == null) {
            return false;
        }
        return "typeMarkers".equals(parent.getId()); //$NON-NLS-1$
    }

    /**
     * True if the topic or any ancestor carries the marker.
     */
    public static boolean isReference(final ITopic topic) {
        return hasInheritedMarker(topic, "type-reference"); //$NON-NLS-1$
    }

    /**
     * Walks up the parent chain to the root. A null topic gives false.
     */
    public static boolean hasInheritedMarker(final ITopic topic, final String markerId) {
        ITopic current = topic;
        while (current != null) {
            if (current.hasMarker(markerId)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

}
