// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;

/** Find in the active page: selects the next topic (from the central topic down) whose title holds the text. */
public class MindMapFindReplaceOperationProvider implements IFindReplaceTarget {

    private final IGraphicalEditor editor;

    public MindMapFindReplaceOperationProvider(IGraphicalEditor editor) {
        this.editor = editor;
    }

    protected IGraphicalViewer getActiveViewer() {
        IGraphicalEditorPage page = editor.getActivePageInstance();
        return page == null ? null : page.getViewer();
    }

    protected IPart getCurrentCentralTopicPart(IGraphicalViewer viewer) {
        ITopic central = (ITopic) viewer.getAdapter(ITopic.class);
        return central == null ? null : viewer.findPart(central);
    }

    public int findAndSelect(int widgetOffset, String findString, boolean searchForward,
            boolean caseSensitive, boolean wholeWord) {
        IGraphicalViewer viewer = getActiveViewer();
        IPart central = viewer == null ? null : getCurrentCentralTopicPart(viewer);
        if (central == null)
            return -1;
        List<ITopic> topics = new ArrayList<ITopic>();
        collect((ITopic) central.getModel(), topics);
        if (!searchForward)
            Collections.reverse(topics);
        Object current = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        int start = topics.indexOf(current) + 1;
        String text = caseSensitive ? findString : findString.toLowerCase();
        for (int i = 0; i < topics.size(); i++) {
            ITopic topic = topics.get((start + i) % topics.size());
            String title = topic.getTitleText() == null ? "" : topic.getTitleText(); //$NON-NLS-1$
            if ((caseSensitive ? title : title.toLowerCase()).contains(text)) {
                viewer.setSelection(new StructuredSelection(topic), true);
                return 0;
            }
        }
        return -1;
    }

    private static void collect(ITopic topic, List<ITopic> topics) {
        topics.add(topic);
        for (ITopic child : topic.getAllChildren())
            collect(child, topics);
    }

    public boolean canPerformFind() {
        return getActiveViewer() != null;
    }

    public Point getSelection() {
        return new Point(0, 0);
    }

    public String getSelectionText() {
        IGraphicalViewer viewer = getActiveViewer();
        Object selected = viewer == null ? null
                : ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return selected instanceof ITopic ? ((ITopic) selected).getTitleText() : ""; //$NON-NLS-1$
    }

    public boolean isEditable() {
        return false;
    }

    public void replaceSelection(String text) {
    }
}
