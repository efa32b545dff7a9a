/*
 * Mind-map viewer that reapplies UPrefs filters when the active-filters preference changes, and
 * refreshes when a "task-done" marker is removed from a topic. It adds itself as a preference
 * listener in the constructor and removes itself on dispose. Marker events reach handleCoreEvent
 * only between calls to enableEventRegister and disableEventRegister.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.internal.prefs.UPrefs;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.ui.internal.mindmap.MindMapViewer;
import org.fenbevo.ui.mindmap.ITopicPart;

public class MOTMindMapViewer extends MindMapViewer implements
        IPropertyChangeListener, ICoreEventListener {

    /**
     * Register tied to the global event support with this viewer as listener; it delivers nothing
     * until enableEventRegister registers an event type.
     */
    private final ICoreEventRegister markerEventsRegister = new CoreEventRegister(
            CoreEventSupport.GLOBAL_EVENT_SUPPORT, this);

    public MOTMindMapViewer() {
        UPrefs.getPreferenceStore().addPropertyChangeListener(this);
        // shouldUpdateFiltersAtInit is called from the constructor, so a subclass override runs
        // before that subclass's own fields are initialized.
        if (shouldUpdateFiltersAtInit()) {
            updateFilters();
        }
    }

    protected boolean shouldUpdateFiltersAtInit() {
        return true;
    }

    public void propertyChange(final PropertyChangeEvent event) {
        // Only the active-filters key triggers an update; every other preference change is
        // ignored.
        if ("com.zenlalin.ui.filters.active".equals(event.getProperty())) {
            updateFilters();
        }
    }

    protected void updateFilters() {
        UPrefs.updateFilter(this);
    }

    protected void handleDispose(final DisposeEvent event) {
        // The listener is removed before the superclass dispose so the shared preference store
        // stops calling into a disposed viewer.
        UPrefs.getPreferenceStore().removePropertyChangeListener(this);
        super.handleDispose(event);
    }

    public void enableEventRegister() {
        markerEventsRegister.register(org.fenbevo.core.Core.MarkerRefRemove);
    }

    public void disableEventRegister() {
        // Drops every type registered through this register, so MarkerRefRemove events stop
        // arriving until enableEventRegister is called again.
        markerEventsRegister.unregisterAll();
    }

    public void handleCoreEvent(final CoreEvent event) {
        final String eventType = event.getType();

        // Only removals whose source is a topic count; the target is cast to String as the removed
        // marker's id, and only "task-done" causes a full refresh.
        if (org.fenbevo.core.Core.MarkerRefRemove.equals(eventType) &&
                event.getEventSource() instanceof ITopic) {
            final String markerId = (String) event.getTarget();
            if ("task-done".equals(markerId)) {
                refresh();
            }
        }
    }

    @Override
    public Object getAdapter(final Class adapter) {
        if (ITopicPart.class.equals(adapter)){
            return super.getAdapter(ITopicPart.class);
        }
        return super.getAdapter(adapter);
    }

}
