// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.util.List;
import java.util.Set;

import org.fenbevo.core.marker.IMarkerRef;

public interface ITopic extends IIdentifiable {

    String ATTACHED = "attached"; //$NON-NLS-1$

    String DETACHED = "detached"; //$NON-NLS-1$

    String ROOT = "root"; //$NON-NLS-1$

    String getTitleText();

    void setTitleText(String title);

    /** ROOT, ATTACHED or DETACHED. */
    String getType();

    boolean isRoot();

    boolean isAttached();

    ITopic getParent();

    IWorkbook getOwnedWorkbook();

    ISheet getOwnedSheet();

    List<ITopic> getAllChildren();

    List<ITopic> getChildren(String type);

    boolean hasChildren(String type);

    /** Appends an attached child (moving it from its former parent); fires "topicAdd" on this topic. */
    void add(ITopic child);

    void add(ITopic child, int index);

    /** Fires "topicRemove" on this topic. */
    void remove(ITopic child);

    boolean isFolded();

    void setFolded(boolean folded);

    Set<IMarkerRef> getMarkerRefs();

    boolean hasMarker(String markerId);

    /** Fires "markerRefAdd"; a marker of a singleton group replaces the topic's other markers of that group. */
    void addMarker(String markerId);

    void removeMarker(String markerId);

    INotes getNotes();

    ITopicExtension getExtension(String providerName);

    /** The extension of that provider, made if there is none. */
    ITopicExtension createExtension(String providerName);
}
