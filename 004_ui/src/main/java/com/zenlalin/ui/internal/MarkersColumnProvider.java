/*
 * Adds one narrow, fixed-width tree column per marker group, titled with the first letter of the
 * group's name. For a topic, each cell shows an image of the topic's first marker in that group.
 * Every per-group array has _markerGroups.length entries, with index i meaning group i. Column
 * orders start at 2. The check state is whether TaskManager's task for the topic is complete.
 * Topic elements register for marker-ref add and remove events.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.gef.IViewer;
import org.fenbevo.ui.util.MarkerImageDescriptor;

public class MarkersColumnProvider implements IColumnProvider {

    /**
     * Groups backing the marker columns, in column order; it starts empty, which gives zero
     * columns and empty image arrays.
     */
    private IMarkerGroup[] _markerGroups = new IMarkerGroup[0];

    /**
     * Width and height in pixels of each marker image, which fits inside the 26-pixel column.
     */
    private static final int _MARKER_SIZE = 22;

    private void addGroupIfExists(final Set<IMarkerGroup> groups, final IMarkerSheet sheet, final String groupName){
        // A group missing from the sheet is skipped rather than added as null, and a group already
        // in the set is not added twice.
        IMarkerGroup group = sheet.findMarkerGroup(groupName);
         if (group != null)
             groups.add(group);
    }

    public TreeColumn[] addColumns(final Tree tree) {
        final TreeColumn[] columns = new TreeColumn[_markerGroups.length];
        for (int i = 0; i < _markerGroups.length; i++) {
            final TreeColumn col = new TreeColumn(tree, SWT.RIGHT);
            // substring(0, 1) throws StringIndexOutOfBoundsException if a group name is empty.
            col.setText(_markerGroups[i].getName().substring(0, 1));
            col.setWidth(26);
            col.setResizable(false);
            columns[i] = col;
        }

        return columns;
    }

    public int[] getColumnOrders() {
        final int[] columnOrders = new int[_markerGroups.length];
        for (int i = 0; i < _markerGroups.length; i++) {
            // With two groups this yields {2, 3}, placing the marker columns from the third
            // position onward.
            columnOrders[i] = 2 + i;
        }
        return columnOrders;
    }

    public Image[] getImages(final Object element) {
        if (!(element instanceof ITopic)) {
            return new Image[0];
        }
        final Set markerRefs = ((ITopic) element).getMarkerRefs();
        // Slots for groups in which the topic has no marker stay null.
        final Image[] images = new Image[_markerGroups.length];
        for (int i = 0; i < _markerGroups.length; i++) {
            //Get the marker from the group
            final IMarker[] markersByGroup = findMarkersByGroup(markerRefs, _markerGroups[i]);
            // When a topic has several markers from one group, only the first found in set
            // iteration order is shown.
            if (markersByGroup.length != 0) {
                // Each call builds new Image objects, which hold native SWT resources until
                // disposed.
                images[i] = MarkerImageDescriptor.createFromMarker(markersByGroup[0], _MARKER_SIZE, _MARKER_SIZE)
                        .createImage(false);
            }
        }
        return images;
    }

    private IMarker[] findMarkersByGroup(final Set<IMarkerRef> markerRefs, final IMarkerGroup group) {
        final List<IMarker> result = new ArrayList<IMarker>();
        for (final IMarkerRef markerRef : markerRefs) {
            final IMarker marker = markerRef.getMarker();
            // Refs whose marker cannot be resolved are skipped.
            if (marker == null) {
                continue;
            }
            final IMarkerGroup parent = marker.getParent();
            // Groups are matched by name, not by identity, so a same-named group from another
            // marker sheet also matches.
            if (group.getName().equals(parent.getName())) {
                result.add(marker);
            }
        }
        return result.toArray(new IMarker[result.size()]);
    }

    public String[] getText(final Object element) {
        return new String[0];
    }

    public boolean isChecked(final Object element) {
        if (!(element instanceof ITopic)) {
            return false;
        }
        // A topic with no task is shown unchecked.
        final ITask task = TaskManager.INSTANCE.getTaskForTopic((ITopic) element);
        if (task != null) {
            return task.isComplete();
        }
        return false;
    }

    public void registerCoreEvents(final ICoreEventRegister register, final Object element) {
        // Elements other than topics register no events.
        if (!(element instanceof ITopic)) {
            return;
        }

        register.register(org.fenbevo.core.Core.MarkerRefAdd);
        register.register(org.fenbevo.core.Core.MarkerRefRemove);
    }

    public void onTreeSetup(final Control control, final IViewer viewer) {

    }

    public int decorateTreeStyle(final int defaultStyle) {
        return defaultStyle;
    }

    public String getEditableElement(final int index, final TreeItem item) {
        // The same key is returned for every column index and item.
        return "marker";
    }

}
