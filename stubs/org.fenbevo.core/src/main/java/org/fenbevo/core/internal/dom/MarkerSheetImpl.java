// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerGroup;
import org.fenbevo.core.marker.IMarkerResource;
import org.fenbevo.core.marker.IMarkerResourceProvider;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;

/** &lt;marker-sheet&gt; of &lt;marker-group id name singleton&gt; holding &lt;marker id name resource&gt;. */
public class MarkerSheetImpl implements IMarkerSheet {

    final Element element;

    final IMarkerResourceProvider resourceProvider;

    private final boolean workbookSheet;

    private IMarkerSheet parent;

    MarkerSheetImpl(Element element, IMarkerResourceProvider resourceProvider, boolean workbookSheet) {
        this.element = element;
        this.resourceProvider = resourceProvider;
        this.workbookSheet = workbookSheet;
    }

    MarkerGroupImpl wrapGroup(Element e) {
        return DOM.wrap(e, g -> new MarkerGroupImpl(g, this));
    }

    MarkerImpl wrapMarker(Element e) {
        return DOM.wrap(e, m -> new MarkerImpl(m, this));
    }

    public List<IMarkerGroup> getMarkerGroups() {
        return DOM.wrapAll(element, "marker-group", this::wrapGroup); //$NON-NLS-1$
    }

    private IMarkerSheet getParentSheet() {
        IMarkerSheet p = parent != null ? parent
                : workbookSheet ? Core.getMarkerSheetBuilder().getWorkbookParentSheet() : null;
        return p == this ? null : p;
    }

    private IMarker findOwnMarker(String markerId) {
        for (IMarkerGroup group : getMarkerGroups())
            for (IMarker marker : group.getMarkers())
                if (marker.getId().equals(markerId))
                    return marker;
        return null;
    }

    private IMarkerGroup findOwnGroup(String groupId) {
        for (IMarkerGroup group : getMarkerGroups())
            if (group.getId().equals(groupId))
                return group;
        return null;
    }

    public IMarker findMarker(String markerId) {
        IMarker marker = findOwnMarker(markerId);
        IMarkerSheet p = getParentSheet();
        return marker != null || p == null ? marker : p.findMarker(markerId);
    }

    public IMarkerGroup findMarkerGroup(String groupId) {
        IMarkerGroup group = findOwnGroup(groupId);
        IMarkerSheet p = getParentSheet();
        return group != null || p == null ? group : p.findMarkerGroup(groupId);
    }

    public void setParentSheet(IMarkerSheet parent) {
        this.parent = parent;
    }

    public IMarkerGroup createMarkerGroup(boolean singleton) {
        MarkerGroupImpl group = wrapGroup(DOM.createWithId(element, "marker-group")); //$NON-NLS-1$
        group.setSingleton(singleton);
        return group;
    }

    public void addMarkerGroup(IMarkerGroup group) {
        element.appendChild(((MarkerGroupImpl) group).element);
    }

    public IMarker createMarker(String resourcePath) {
        Element e = DOM.createWithId(element, "marker"); //$NON-NLS-1$
        if (resourcePath != null)
            e.setAttribute("resource", resourcePath); //$NON-NLS-1$
        return wrapMarker(e);
    }

    public void importFrom(IMarkerSheet source) {
        for (IMarkerGroup sourceGroup : source.getMarkerGroups()) {
            IMarkerGroup group = findOwnGroup(sourceGroup.getId());
            if (group == null) {
                group = createMarkerGroup(sourceGroup.isSingleton());
                ((MarkerGroupImpl) group).element.setAttribute("id", sourceGroup.getId()); //$NON-NLS-1$
                group.setName(sourceGroup.getName());
                addMarkerGroup(group);
            }
            for (IMarker sourceMarker : sourceGroup.getMarkers()) {
                if (findOwnMarker(sourceMarker.getId()) != null)
                    continue;
                IMarker marker = createMarker(sourceMarker.getResourcePath());
                ((MarkerImpl) marker).element.setAttribute("id", sourceMarker.getId()); //$NON-NLS-1$
                marker.setName(sourceMarker.getName());
                group.addMarker(marker);
                copyImage(sourceMarker.getResource(), marker.getResource());
            }
        }
    }

    private static void copyImage(IMarkerResource from, IMarkerResource to) {
        if (from == null || to == null)
            return;
        try (InputStream in = from.getInputStream(); OutputStream out = in == null ? null : to.getOutputStream()) {
            if (out != null)
                in.transferTo(out);
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
    }

    public void save(OutputStream out) throws IOException, CoreException {
        DOMUtils.save(element, out, false);
    }
}
