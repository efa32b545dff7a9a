/*
 * Shows one radio tool item per registered perspective, sorted by helper order, and switches the
 * active page's perspective when an item is selected. Elements dragged onto an item hand the
 * editor's current part selection to that perspective's helper. During a drag, every unselected
 * item swaps its icon through the ImageType states, and hovering over an item starts a timer. init
 * must run before any drag or drop, because the drag adapters read bar and handleDrop reads
 * editor. fill runs on its own and is re-run because the item is dynamic.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.IPerspectiveHelper.ImageType;
import com.zenlalin.ui.TaskManagerWorkflowUI;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.fenbevo.core.Core;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.dnd.MindMapElementTransfer;

public class PerspectiveSwitcherToolbar extends ContributionItem {

    /**
     * Turns the drop events SWT delivers for the whole toolbar into enter, over and leave
     * callbacks for each item, using overItem to remember which tool item the cursor was last
     * above.
     */
    private abstract class ToolItemAdapter extends DropTargetAdapter {

        /**
         * Item under the cursor at the previous dragOver, or null when the cursor was over no
         * item.
         */
        private ToolItem overItem;

        /**
         * Restores the normal icons before the drop runs, and refuses the drop with DROP_NONE when
         * it lands on the item of the perspective that is already active.
         */
        public void dropAccept(final DropTargetEvent event) {
            setImages(ImageType.Normal);
            // Event coordinates are in display space, but the toolbar needs coordinates relative
            // to itself to find the item.
            final Point pt = bar.toControl(new Point(event.x, event.y));
            final ToolItem item = bar.getItem(pt);
            if (item != null && ((IPerspectiveDescriptor) item
                    .getData(KEY_PERSPECTIVE_DESCR)).getId().equals(
                            getActivePerspectiveId())) {
                event.detail = DND.DROP_NONE;
            }
        }

        /**
         * Drops with no data, drops outside any item and data that is not an Object array are all
         * ignored.
         */
        public void drop(final DropTargetEvent event) {
            if (event.data == null)
                return;

            final Point pt = bar.toControl(new Point(event.x, event.y));
            final ToolItem item = bar.getItem(pt);
            if (item == null)
                return;

            if (event.data instanceof Object[]) {
                handleDrop((Object[]) event.data, (IPerspectiveDescriptor) item
                        .getData(KEY_PERSPECTIVE_DESCR), event);
            }

        }

        /**
         * Compares the item under the cursor with overItem and creates the missing transitions.
         * Moving from item A to item B calls dragLeave for A and then dragEnter for B. Moving from
         * A to empty toolbar space calls only dragLeave for A. handleDragOver then runs on every
         * event while the cursor is over an item.
         */
        public final void dragOver(final DropTargetEvent event) {
            final Point pt = bar.toControl(new Point(event.x, event.y));
            final ToolItem item = bar.getItem(pt);
            if (item != overItem) {
                if (item == null) {
                    event.item = overItem;
                    dragLeave(event);
                } else {
                    if (overItem != null) {
                        event.item = overItem;
                        dragLeave(event);
                    }
                    event.item = item;
                    dragEnter(event);
                }
                overItem = item;
            }
            if (item != null) {
                event.item = item;
                handleDragOver(event);
            }
        }

        /**
         * Hook for subclasses, called on each dragOver while an item is under the cursor; it does
         * nothing by default.
         */
        protected void handleDragOver(DropTargetEvent event) {
        }

        /**
         * Runs both when SWT reports the drag entering the toolbar and when dragOver reports a
         * change of item. Every call resets the unselected icons to DragStarted, and only calls
         * that carry an item reach handleDragEnter.
         */
        public final void dragEnter(final DropTargetEvent event) {
            setImages(ImageType.DragStarted);

            if (event.item == null)
                return;

            handleDragEnter(event);
        }

        protected abstract void handleDragEnter(DropTargetEvent event);

        /**
         * A leave with no item falls back to overItem and clears it, so leaving the whole toolbar
         * still ends the hover on the last item. If no item was tracked, there is nothing to end.
         */
        public final void dragLeave(DropTargetEvent event) {
            if (event.item == null) {
                event.item = overItem;
                overItem = null;
                if (event.item == null)
                    return;
            }

            handleDragLeave(event);
        }

        protected abstract void handleDragLeave(DropTargetEvent event);

    }

    private static final class PerspectiveListener implements
            IPerspectiveListener {
        public void perspectiveActivated(IWorkbenchPage page,
                IPerspectiveDescriptor perspective) {
        }

        public void perspectiveChanged(IWorkbenchPage page,
                IPerspectiveDescriptor perspective, String changeId) {
        }
    }

    /**
     * Switches to the perspective stored on the clicked item. It acts only on the item becoming
     * selected, because a radio group also fires for the item being deselected. Exceptions from
     * setPerspective are logged and not rethrown.
     */
    private static final class SwitchPerspectiveToolbarListener extends
            SelectionAdapter {
        public void widgetSelected(final SelectionEvent e) {
            final ToolItem item = (ToolItem) e.widget;
            if (item.getSelection()) {
                IWorkbenchPage page = getActivePage();
                if (page != null) {
                    try {
                        page.setPerspective((IPerspectiveDescriptor) item
                                .getData(KEY_PERSPECTIVE_DESCR));
                    } catch (final Exception e2) {
                        Core.getLogger().log(e2);
                    }
                }
            }
        }
    }

    /**
     * fill cuts labels longer than this to MAX_LABEL_LENGTH - 2 characters plus "..".
     */
    private static final int MAX_LABEL_LENGTH = 12;
    /**
     * Key under which each tool item stores its IPerspectiveDescriptor; every lookup by item in
     * this class reads it.
     */
    private static final String KEY_PERSPECTIVE_DESCR = "k_p_descr"; //$NON-NLS-1$
    private static final PerspectiveListener PERSPECTIVE_LISTENER = new PerspectiveListener();
    private final SelectionListener toolbarListener = new SwitchPerspectiveToolbarListener();

    private IGraphicalEditor editor;
    private ToolBar bar;

    /**
     * Milliseconds the cursor must stay over an unselected item during a drag before
     * handleDragHover is called.
     */
    static final int EXPAND_HYSTERESIS = 1000;

    /**
     * Picks one item's icon. If the perspective has a helper, the helper's image for the given
     * type is used; otherwise the descriptor's own image is used, but only for Normal, so other
     * states leave an item without a helper unchanged. The previous image is disposed only when a
     * different one has replaced it.
     */
    private void updateImage(ToolItem toolItem, ImageType imageType) {
        IPerspectiveDescriptor perspectiveDescriptor = (IPerspectiveDescriptor) toolItem
                .getData(KEY_PERSPECTIVE_DESCR);
        // Items with no stored descriptor are left alone.
        if (perspectiveDescriptor == null)
            return;

        IPerspectiveHelper helper = getPerspectiveHelper(
                perspectiveDescriptor);
        Image oldImage = toolItem.getImage();
        if (helper != null) {
            Image image = helper.getImage(imageType);
            toolItem.setImage(image);
        } else if (imageType == ImageType.Normal) {
            ImageDescriptor imageDescriptor = perspectiveDescriptor
                    .getImageDescriptor();
            if (imageDescriptor != null) {
                Image image = imageDescriptor.createImage();
                toolItem.setImage(image);
            }
        }
        if (oldImage != null && oldImage != toolItem.getImage())
            oldImage.dispose();

    }

    /**
     * Looks the helper up by perspective id in the workflow held by the activator. A null result
     * means the perspective has no helper, and updateImage, sort and handleDrop each fall back in
     * that case.
     */
    private IPerspectiveHelper getPerspectiveHelper(
            IPerspectiveDescriptor perspectiveDescriptor) {
        TaskManagerWorkflowUI ui = (TaskManagerWorkflowUI) Activator
                .getDefault().getWorkflow();
        return ui.getPerspectiveHelper(perspectiveDescriptor.getId());
    }

    /**
     * Stores the editor whose edit domain handleDrop uses and the toolbar the drag adapters read.
     * It then registers the perspective listener on the editor's window and attaches a move-only
     * drop target for mind map element transfers.
     */
    public void init(final ToolBar toolBar, final IGraphicalEditor targetEditor) {

        this.editor = targetEditor;
        targetEditor.getEditorSite().getWorkbenchWindow()
                .addPerspectiveListener(PERSPECTIVE_LISTENER);

        this.bar = toolBar;
        DropTarget dropTarget = new DropTarget(toolBar, DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] {
                MindMapElementTransfer.getInstance() });
        dropTarget.addDropListener(new ToolItemAdapter() {

            // Deadline of the hover timer in milliseconds; 0 means the timer is not armed.
            private long expandBeginTime = 0;

            // Entering or leaving an item disarms the hover timer and switches the item's icon,
            // unless it is the selected item, which keeps its icon.
            protected void handleDragEnter(final DropTargetEvent event) {
                this.expandBeginTime = 0;
                ToolItem toolItem = (ToolItem) event.item;
                if (!toolItem.getSelection())
                    updateImage(toolItem, ImageType.DragOver);
            }

            protected void handleDragLeave(final DropTargetEvent event) {
                this.expandBeginTime = 0;
                ToolItem toolItem = (ToolItem) event.item;
                if (!toolItem.getSelection())
                    updateImage(toolItem, ImageType.DragStarted);
            }

            // The first dragOver on an unselected item arms the deadline at now plus
            // EXPAND_HYSTERESIS. A later dragOver at or after that deadline calls handleDragHover
            // once and disarms, so the next event arms it again. For example, an event at t=5000
            // arms 6000, and an event at 6010 fires the hover. Over the selected item the timer
            // stays disarmed.
            protected void handleDragOver(DropTargetEvent event) {
                ToolItem toolItem = (ToolItem) event.item;
                if (this.expandBeginTime != 0) {
                    if (System.currentTimeMillis() >= this.expandBeginTime) {
                        handleDragHover(toolItem);
                        this.expandBeginTime = 0;
                    }
                } else {
                    this.expandBeginTime = toolItem.getSelection() ? 0
                            : System.currentTimeMillis() + EXPAND_HYSTERESIS;
                }
            }

            private void handleDragHover(ToolItem item) {
            }

        });
    }

    /**
     * Returns null when the workbench has no active window.
     */
    private static IWorkbenchPage getActivePage() {
        IWorkbenchPage page = null;
        IWorkbenchWindow win = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        if (win != null) {
            page = win.getActivePage();
        }
        return page;
    }

    /**
     * Returns the active perspective's id only if its factory can still be created through the
     * internal PerspectiveDescriptor. A null factory or a RuntimeException deletes that
     * perspective from the registry. In that case, and when there is no active page or
     * perspective, the registry's default perspective id is returned instead.
     */
    private static String getActivePerspectiveId() {
        IPerspectiveDescriptor activePerspective = null;
        IWorkbenchPage page = getActivePage();
        if (page != null) {
            activePerspective = page.getPerspective();
            if (activePerspective != null) {
                try {
                    if (((PerspectiveDescriptor) activePerspective)
                            .createFactory() != null) {
                        return activePerspective.getId();
                    }
                } catch (final RuntimeException e) {
                }
                PlatformUI.getWorkbench().getPerspectiveRegistry()
                        .deletePerspective(activePerspective);
            }
        }
        return PlatformUI.getWorkbench().getPerspectiveRegistry()
                .getDefaultPerspective();
    }

    public PerspectiveSwitcherToolbar() {
        super((String) null);
    }

    /**
     * Reports the item as dynamic, which JFace contribution managers use to refill it on update
     * instead of reusing its widgets.
     */
    public final boolean isDynamic() {
        return true;
    }

    /**
     * Adds one radio item per registered perspective in sorted order, and selects the one whose id
     * matches the active perspective.
     */
    public void fill(final ToolBar parent, final int index) {

        String activePerspectiveId = getActivePerspectiveId();

        IPerspectiveRegistry registry = PlatformUI.getWorkbench()
                .getPerspectiveRegistry();
        IPerspectiveDescriptor[] pds = registry.getPerspectives();
        sort(pds);
        for (int i = 0; i < pds.length; i++) {
            IPerspectiveDescriptor pd = pds[i];
            // All items share the toolbar's radio group, so selecting one deselects the others.
            final ToolItem item = new ToolItem(parent, SWT.RADIO);
            item.setData(KEY_PERSPECTIVE_DESCR, pd);
            item.addSelectionListener(toolbarListener);
            if (pd.getId().equals(activePerspectiveId)) {
                item.setSelection(true);
            }

            updateImage(item, ImageType.Normal);

            String text = pd.getLabel();
            // Long labels are shortened and keep their full text in the tooltip. For example, a
            // 15-character label becomes its first 10 characters plus "..", 12 characters in all.
            if (text.length() > MAX_LABEL_LENGTH) {
                item.setToolTipText(text);
                text = text.substring(0, MAX_LABEL_LENGTH - 2) + ".."; //$NON-NLS-1$
            }
            item.setText(text);

            // The image set by updateImage is disposed together with its item.
            item.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (item != null && item.getImage() != null) {
                        item.getImage().dispose();
                    }
                }

            });

        }
    }

    /**
     * A drop on the active perspective only sets the result. Otherwise the target perspective's
     * helper receives the active editor page's edit domain and its viewer's current part
     * selection, not event.data. The result is reported as a copy in every case.
     */
    protected void handleDrop(final Object[] data,
            final IPerspectiveDescriptor pd, final DropTargetEvent event) {
        if (!pd.getId().equals(getActivePerspectiveId())) {
            IPerspectiveHelper helper = getPerspectiveHelper(pd);
            if (helper != null) {
                EditDomain editDomain = editor.getActivePageInstance()
                        .getEditDomain();
                if (editDomain != null) {
                    helper.handleDrop(editDomain, editDomain.getViewer()
                            .getSelectionSupport().getPartSelection());
                }
            }
        }
        event.detail = DND.DROP_COPY;
        event.operations = DND.DROP_COPY;
    }

    /**
     * Sets every unselected item to the given icon state; the selected item keeps its icon.
     */
    private void setImages(ImageType imageType) {
        ToolItem[] toolItems = bar.getItems();
        for (int i = 0; i < toolItems.length; i++) {
            ToolItem toolItem = toolItems[i];
            if (toolItem.getSelection()) {
                continue;
            }
            updateImage(toolItem, imageType);

        }
    }

    /**
     * Sorts in place by helper order, lowest first, using 100 for perspectives without a helper;
     * among equal orders, ids that pass isInternal come first. For example, orders 5 and 100
     * compare as -95, so the perspective with a helper comes first. Arrays.sort is stable, so the
     * remaining ties keep registry order.
     */
    private void sort(IPerspectiveDescriptor[] pds) {
        Arrays.sort(pds, new Comparator<IPerspectiveDescriptor>() {

            public int compare(IPerspectiveDescriptor o1,
                    IPerspectiveDescriptor o2) {
                String id1 = o1.getId();
                String id2 = o2.getId();
                int o1Order = order(o1);
                int o2Order = order(o2);
                if (o1Order != o2Order) {
                    return o1Order - o2Order;
                }
                boolean in1 = isInternal(id1);
                boolean in2 = isInternal(id2);
                if (in1) {
                    if (in2) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return in2 ? 1 : 0;
                }
            }

            private int order(IPerspectiveDescriptor pd) {
                IPerspectiveHelper helper = getPerspectiveHelper(pd);
                return helper == null ? 100 : helper.getOrder();
            }

            private boolean isInternal(String id) {
                return id.contains("fenbevo") || id.contains("zenlalin"); //$NON-NLS-1$ //$NON-NLS-2$
            }

        });
    }

    /**
     * Lets a viewer's drop target drive the toolbar icons: a drag entering the viewer shows the
     * DragStarted state, and leaving the viewer restores Normal.
     */
    public void hookViewerDropTarget(final DropTarget target) {
        target.addDropListener(new DropTargetAdapter() {
            public void dragEnter(DropTargetEvent event) {
                setImages(ImageType.DragStarted);
            }

            public void dragLeave(DropTargetEvent event) {
                setImages(ImageType.Normal);
            }
        });
    }
}
