// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.fenbevo.core.Core;
import org.fenbevo.core.INotes;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.ITopicExtension;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * &lt;topic id type folded&gt; with &lt;title&gt;, &lt;marker-ref marker-id&gt;, &lt;notes&gt;,
 * &lt;extension provider&gt; and its child &lt;topic&gt; elements.
 */
public class TopicImpl implements ITopic, ICoreEventSource {

    private static final String TOPIC = "topic"; //$NON-NLS-1$

    private static final String MARKER_REF = "marker-ref"; //$NON-NLS-1$

    private static final String MARKER_ID = "marker-id"; //$NON-NLS-1$

    private static final String EXTENSION = "extension"; //$NON-NLS-1$

    private static final String PROVIDER = "provider"; //$NON-NLS-1$

    final Element element;

    private final CoreEventSupport events = new CoreEventSupport();

    private NotesImpl notes;

    TopicImpl(Element element) {
        this.element = element;
    }

    private static TopicImpl wrap(Element e) {
        return DOM.wrap(e, TopicImpl::new);
    }

    public String getId() {
        return element.getAttribute("id"); //$NON-NLS-1$
    }

    public String getTitleText() {
        Element title = DOMUtils.getFirstChildElementByTag(element, "title"); //$NON-NLS-1$
        return title == null ? "" : title.getTextContent(); //$NON-NLS-1$
    }

    public void setTitleText(String title) {
        if (getTitleText().equals(title))
            return;
        DOM.child(element, "title").setTextContent(title); //$NON-NLS-1$
        DOM.fire(this, Core.TitleText, this, title);
    }

    public String getType() {
        Node parent = element.getParentNode();
        if (parent != null && "sheet".equals(parent.getNodeName())) //$NON-NLS-1$
            return ROOT;
        return DETACHED.equals(element.getAttribute("type")) ? DETACHED : ATTACHED; //$NON-NLS-1$
    }

    public boolean isRoot() {
        return ROOT.equals(getType());
    }

    public boolean isAttached() {
        return ATTACHED.equals(getType());
    }

    public ITopic getParent() {
        Node parent = element.getParentNode();
        return parent instanceof Element && TOPIC.equals(parent.getNodeName()) ? wrap((Element) parent) : null;
    }

    public IWorkbook getOwnedWorkbook() {
        return DOM.workbook(element);
    }

    public ISheet getOwnedSheet() {
        Node n = element.getParentNode();
        while (n instanceof Element && !"sheet".equals(n.getNodeName())) //$NON-NLS-1$
            n = n.getParentNode();
        return n instanceof Element ? DOM.wrap((Element) n, SheetImpl::new) : null;
    }

    public List<ITopic> getAllChildren() {
        return DOM.wrapAll(element, TOPIC, TopicImpl::new);
    }

    public List<ITopic> getChildren(String type) {
        List<ITopic> result = new ArrayList<ITopic>();
        for (ITopic child : getAllChildren())
            if (type.equals(child.getType()))
                result.add(child);
        return result;
    }

    public boolean hasChildren(String type) {
        return !getChildren(type).isEmpty();
    }

    public void add(ITopic child) {
        add(child, -1);
    }

    public void add(ITopic child, int index) {
        Element ce = ((TopicImpl) child).element;
        ITopic former = child.getParent();
        if (former != null)
            former.remove(child);
        ce.removeAttribute("type"); //$NON-NLS-1$
        Element[] children = DOMUtils.getChildElementsByTag(element, TOPIC);
        if (index >= 0 && index < children.length)
            element.insertBefore(ce, children[index]);
        else
            element.appendChild(ce);
        DOM.fire(this, Core.TopicAdd, child, null);
    }

    public void remove(ITopic child) {
        Element ce = ((TopicImpl) child).element;
        if (ce.getParentNode() != element)
            return;
        element.removeChild(ce);
        DOM.fire(this, Core.TopicRemove, child, null);
    }

    public boolean isFolded() {
        return Boolean.parseBoolean(element.getAttribute("folded")); //$NON-NLS-1$
    }

    public void setFolded(boolean folded) {
        if (folded == isFolded())
            return;
        element.setAttribute("folded", Boolean.toString(folded)); //$NON-NLS-1$
        DOM.fire(this, Core.TopicFolded, this, Boolean.valueOf(folded));
    }

    public Set<IMarkerRef> getMarkerRefs() {
        return new LinkedHashSet<IMarkerRef>(DOM.wrapAll(element, MARKER_REF, MarkerRefImpl::new));
    }

    public boolean hasMarker(String markerId) {
        for (IMarkerRef ref : getMarkerRefs())
            if (ref.getMarkerId().equals(markerId))
                return true;
        return false;
    }

    public void addMarker(String markerId) {
        if (markerId == null || hasMarker(markerId))
            return;
        IMarker marker = getOwnedWorkbook().getMarkerSheet().findMarker(markerId);
        if (marker != null && marker.getParent() != null && marker.getParent().isSingleton()) {
            for (IMarkerRef ref : getMarkerRefs()) {
                IMarker other = ref.getMarker();
                if (other != null && other.getParent() != null
                        && other.getParent().getId().equals(marker.getParent().getId()))
                    removeMarker(ref.getMarkerId());
            }
        }
        Element ref = DOM.create(element, MARKER_REF);
        ref.setAttribute(MARKER_ID, markerId);
        element.appendChild(ref);
        DOM.fire(this, Core.MarkerRefAdd, markerId, null);
    }

    public void removeMarker(String markerId) {
        boolean removed = false;
        for (Element ref : DOMUtils.getChildElementsByTag(element, MARKER_REF)) {
            if (ref.getAttribute(MARKER_ID).equals(markerId)) {
                element.removeChild(ref);
                removed = true;
            }
        }
        if (removed)
            DOM.fire(this, Core.MarkerRefRemove, markerId, null);
    }

    public INotes getNotes() {
        if (notes == null)
            notes = new NotesImpl(this);
        return notes;
    }

    public ITopicExtension getExtension(String providerName) {
        for (Element e : DOMUtils.getChildElementsByTag(element, EXTENSION))
            if (providerName.equals(e.getAttribute(PROVIDER)))
                return DOM.wrap(e, TopicExtensionImpl::new);
        return null;
    }

    public ITopicExtension createExtension(String providerName) {
        ITopicExtension extension = getExtension(providerName);
        if (extension != null)
            return extension;
        Element e = DOM.create(element, EXTENSION);
        e.setAttribute(PROVIDER, providerName);
        element.appendChild(e);
        return DOM.wrap(e, TopicExtensionImpl::new);
    }

    public CoreEventSupport getCoreEventSupport() {
        return events;
    }

    @Override
    public String toString() {
        return "Topic " + getTitleText(); //$NON-NLS-1$
    }

    /** &lt;marker-ref marker-id&gt;, resolved through the workbook's marker sheet. */
    private static final class MarkerRefImpl implements IMarkerRef {

        private final Element element;

        MarkerRefImpl(Element element) {
            this.element = element;
        }

        public String getMarkerId() {
            return element.getAttribute(MARKER_ID);
        }

        public IMarker getMarker() {
            return DOM.workbook(element).getMarkerSheet().findMarker(getMarkerId());
        }
    }
}
