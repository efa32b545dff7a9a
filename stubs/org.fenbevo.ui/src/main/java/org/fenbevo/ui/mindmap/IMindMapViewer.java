// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.gef.IGraphicalViewer;

public interface IMindMapViewer extends IGraphicalViewer {
}
