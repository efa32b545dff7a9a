package com.zenlalin.gtd.core.internal.ui;

import com.zenlalin.gtd.core.GTDCore;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.internal.filter.MarkersFilterDescriptor.MarkersFilterElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.Request;
import org.fenbevo.gef.part.IPart;

/**
 * What the helpers of the GTD perspectives share: id, order, images, and
 * the type markers (group <code>typeMarkers</code>) that the perspectives
 * stand for.
 */
abstract class PerspectiveHelper implements IPerspectiveHelper {

    static final String TYPE_GROUP = "typeMarkers"; //$NON-NLS-1$

    static final String[] TYPE_MARKERS = { "type-inbox", "type-waitingfor", //$NON-NLS-1$ //$NON-NLS-2$
            "type-someday", "type-reference" }; //$NON-NLS-1$ //$NON-NLS-2$

    private final String id;

    private final int order;

    private final String image;

    PerspectiveHelper(String id, int order, String image) {
        this.id = id;
        this.order = order;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public boolean showAsMap() {
        return false;
    }

    public boolean shouldIgnoreMarker(IMarker marker) {
        return false;
    }

    public void handleDrop(EditDomain editDomain, List<IPart> sources) {
    }

    public void handleTopicAdd(ITopic topic) {
    }

    /** a new image on every call: the switcher disposes the images it shows */
    public Image getImage(ImageType type) {
        String suffix = type == ImageType.DragOver ? "_over" //$NON-NLS-1$
                : type == ImageType.DragStarted ? "_drag" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
                GTDCore.PLUGIN_ID, "icons/" + image + suffix + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
        return descriptor == null ? null : descriptor.createImage();
    }

    /** the type markers other than the given one hide their topics */
    static void disableTypeMarkers(Set<MarkersFilterElement> disabled, String except) {
        for (String marker : TYPE_MARKERS) {
            if (!marker.equals(except)) {
                disabled.add(new MarkersFilterElement(marker, TYPE_GROUP));
            }
        }
    }

    /** sends the edit domain a request about the dropped topics */
    static void sendMarkerRequest(EditDomain editDomain, List<IPart> sources,
            String type, String markerId, boolean withMarker) {
        List<IPart> targets = new ArrayList<IPart>();
        for (IPart part : sources) {
            if (part.getModel() instanceof ITopic
                    && ((ITopic) part.getModel()).hasMarker(markerId) == withMarker) {
                targets.add(part);
            }
        }
        if (!targets.isEmpty()) {
            Request request = new Request(type);
            request.setParameter("markerId", markerId); //$NON-NLS-1$
            request.setTargets(targets);
            editDomain.handleRequest(request);
        }
    }

    /** removes from the dropped topics the type markers other than the given one */
    static void removeTypeMarkers(EditDomain editDomain, List<IPart> sources, String except) {
        for (String marker : TYPE_MARKERS) {
            if (!marker.equals(except)) {
                sendMarkerRequest(editDomain, sources, "delete", marker, true); //$NON-NLS-1$
            }
        }
    }

}
