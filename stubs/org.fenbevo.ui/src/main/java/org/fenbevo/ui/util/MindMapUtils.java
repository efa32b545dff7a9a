// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.mindmap.MindMapUI;

public class MindMapUtils {

    public static boolean isSingleTopic(ISelection selection) {
        return selection instanceof IStructuredSelection
                && ((IStructuredSelection) selection).size() == 1
                && ((IStructuredSelection) selection).getFirstElement() instanceof ITopic;
    }

    /** The topic icon of the host's icons/ (central or plain topic); null for other elements. */
    public static Image getImage(Object element) {
        if (!(element instanceof ITopic))
            return null;
        ImageDescriptor image = MindMapUI.getImages().get(
                ((ITopic) element).isRoot() ? "central.png" : "topic.png", true);
        return image == null ? null : JFaceResources.getResources().create(image);
    }

    public static String getText(Object element) {
        if (element instanceof ITopic)
            return ((ITopic) element).getTitleText();
        return String.valueOf(element);
    }

    public static String trimSingleLine(String text) {
        return text == null ? null : text.replaceAll("[\\r\\n]+", " ").trim();
    }

    public static Object toRealModel(Object o) {
        if (o instanceof IPart)
            return ((IPart) o).getModel();
        return o;
    }
}
