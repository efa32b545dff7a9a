// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

public interface IViewerModel {

    Object getRealModel();
}
