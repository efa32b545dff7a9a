// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.mindmap;

import java.util.ArrayList;
import java.util.List;

import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartSite;
import org.fenbevo.gef.part.IRootPart;
import org.fenbevo.ui.mindmap.ISheetPart;

/** The root part of a map viewer: its contents is the central topic's part. */
public class SheetPart implements IRootPart, ISheetPart {

    private Object model;

    private IViewer viewer;

    private IPart contents;

    public void setModel(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model != null ? model : viewer == null ? null : viewer.getInput();
    }

    public void setViewer(IViewer viewer) {
        this.viewer = viewer;
    }

    public IPart getContents() {
        return contents;
    }

    public void setContents(IPart contents) {
        if (this.contents instanceof TopicPart)
            ((TopicPart) this.contents).dispose();
        this.contents = contents;
        if (contents != null)
            contents.refresh();
    }

    public IPart getParent() {
        return null;
    }

    public List<IPart> getChildren() {
        List<IPart> children = new ArrayList<IPart>(1);
        if (contents != null)
            children.add(contents);
        return children;
    }

    public IPartSite getSite() {
        return new IPartSite() {
            public IViewer getViewer() {
                return viewer;
            }
        };
    }

    public void refresh() {
        if (contents != null)
            contents.refresh();
    }

    public void handleRequest(Request request, String role) {
    }

    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(getModel()) ? adapter.cast(getModel()) : null;
    }
}
