// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.gef.AbstractViewer;
import org.fenbevo.gef.ISelectionSupport;
import org.fenbevo.gef.SelectionSupport;
import org.fenbevo.gef.part.IPart;

/** A viewer whose parts are the items of an SWT tree. */
public class TreeViewer extends AbstractViewer implements ITreeViewer {

    protected Control internalCreateControl(Composite parent, int style) {
        return new Tree(parent, style);
    }

    protected void hookControl(Control control) {
        super.hookControl(control);
        control.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.CHECK)
                    return;
                List<Object> parts = new ArrayList<Object>();
                for (TreeItem item : getTree().getSelection())
                    parts.add(item.getData());
                getSelectionSupport().setSelection(
                        new StructuredSelection(parts), false);
            }
        });
    }

    public Tree getTree() {
        return (Tree) getControl();
    }

    public IPart findPart(int x, int y) {
        TreeItem item = getTree().getItem(new Point(x, y));
        return item == null ? null : (IPart) item.getData();
    }

    /** Selecting parts from code selects their items. */
    protected ISelectionSupport createSelectionSupport() {
        return new SelectionSupport(this) {
            protected void partSelectionChanged(List<? extends IPart> selected,
                    boolean reveal) {
                List<TreeItem> items = new ArrayList<TreeItem>();
                for (IPart part : selected) {
                    if (part instanceof ITreePart
                            && ((ITreePart) part).getWidget() instanceof TreeItem)
                        items.add((TreeItem) ((ITreePart) part).getWidget());
                }
                if (getTree() != null)
                    getTree().setSelection(items.toArray(new TreeItem[items.size()]));
                super.partSelectionChanged(selected, reveal);
            }
        };
    }
}
