// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.mindmap;

import org.fenbevo.ui.mindmap.IViewerModel;

/** What the map viewer hands its filters: a wrapper of the real model (a topic). */
public class ViewerModel implements IViewerModel {

    private final Object realModel;

    public ViewerModel(Object realModel) {
        this.realModel = realModel;
    }

    public Object getRealModel() {
        return realModel;
    }
}
