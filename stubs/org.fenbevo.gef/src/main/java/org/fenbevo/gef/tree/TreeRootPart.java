// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import org.eclipse.swt.widgets.Widget;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartSite;

/** The root of a tree viewer's parts: its contents are the top items. */
public class TreeRootPart extends TreePart implements ITreeRootPart, IPartSite {

    private IViewer viewer;

    private IPart contents;

    public void setViewer(IViewer viewer) {
        this.viewer = viewer;
    }

    public IViewer getViewer() {
        return viewer;
    }

    public IPartSite getSite() {
        return this;
    }

    public Widget getWidget() {
        return viewer instanceof ITreeViewer ? ((ITreeViewer) viewer).getTree()
                : null;
    }

    public IPart getContents() {
        return contents;
    }

    public void setContents(IPart contents) {
        if (this.contents != null)
            removeChild(this.contents);
        this.contents = contents;
        if (contents != null)
            addChild(contents, 0);
    }

    public void refresh() {
        if (contents != null)
            contents.refresh();
    }
}
