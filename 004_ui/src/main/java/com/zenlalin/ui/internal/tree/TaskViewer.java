/*
 * Mind map outline tree viewer that keeps filters and task items current. From construction until
 * dispose it listens to the UI plugin's preference store and to global core events. It reapplies
 * filters when the active-filters preference changes, and refreshes when a "task-done" marker
 * reference is removed from a topic. Its tree gets space-key expand and collapse, a hidden header,
 * and a first column as wide as the visible area. On Windows it also paints its own translucent
 * selection highlight.
 */
package com.zenlalin.ui.internal.tree;

import com.zenlalin.ui.internal.ColumnProviders;
import com.zenlalin.ui.internal.prefs.UPrefs;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.internal.event.CoreEventSupport;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.ui.internal.MindMapUIPlugin;
import org.fenbevo.ui.internal.outline.MindMapTreeViewer;
import org.fenbevo.ui.internal.outline.TopicTreePart;

public class TaskViewer extends MindMapTreeViewer implements
        IPropertyChangeListener, ICoreEventListener {

    /**
     * Registration with the global core event support, with this viewer as listener;
     * enableEventRegister adds its event type and disableEventRegister removes all of them.
     */
    private final ICoreEventRegister register = new CoreEventRegister(
            CoreEventSupport.GLOBAL_EVENT_SUPPORT, this);

    /**
     * Both the preference listener and the core event registration start here; handleDispose
     * removes both.
     */
    public TaskViewer() {
        super();
        MindMapUIPlugin.getDefault().getPreferenceStore()
                .addPropertyChangeListener(this);
        enableEventRegister();
    }

    @Override
    protected Control internalCreateControl(final Composite parent, final int style) {
        final Tree tree = (Tree) super.internalCreateControl(parent, style);
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent e) {
                // Space toggles every selected item, taking the first item's state as the guide.
                // If the first is collapsed, all selected items expand; otherwise all collapse.
                // For example, first expanded and second collapsed leaves both collapsed.
                if (e.character == ' ') {
                    final TreeItem[] selection = tree.getSelection();
                    if (selection.length > 0) {
                        final boolean expand = !selection[0].getExpanded();
                        for (final TreeItem item : selection) {
                            item.setExpanded(expand);
                        }
                    }
                }
            }
        });

        tree.setHeaderVisible(false);

        // Outside GTK the font height is scaled by 1.3 and truncated; for example, height 9
        // becomes (int) 11.7 = 11.
        if (!"gtk".equals(SWT.getPlatform())) {

            final Font f = tree.getFont();
            final FontData fdOld = f.getFontData()[0];

            final Font font = new Font(f.getDevice(), fdOld.getName(),
                    (int) (fdOld.getHeight() * 1.3), fdOld.getStyle());
            tree.setFont(font);
            // The enlarged font is created here, so this listener disposes it together with the
            // tree.
            tree.addListener(SWT.Dispose, new Listener() {
                public void handleEvent(final Event event) {
                    font.dispose();
                }
            });

            final Listener measureListener = new Listener() {
                public void handleEvent(final Event event) {
                    // Each item is measured as reaching from its x position to the client area's
                    // right edge; for example, x 40 in a 300-wide area gives width 260.
                    event.width = ((Tree) event.widget).getClientArea().width
                            - event.x;
                }
            };
            tree.addListener(SWT.MeasureItem, measureListener);
        } // GTK3 too: the tags are drawn at the first column's end

            /*
             * Keep the first column as wide as the visible client area.
             */
            final ControlListener resizeListener = new ControlListener() {
                public void controlMoved(final ControlEvent e) {
                    //do nothing
                }

                // Column 0 gets the tree's outer width, minus the vertical scroll bar's width
                // while that bar is visible; for example, 320 wide with a 17-pixel bar gives 303.
                public void controlResized(final ControlEvent e) {
                    final Tree t = (Tree) e.widget;
                    int treeWidth = t.getBounds().width;
                    if (t.getVerticalBar().getVisible())
                        treeWidth -= t.getVerticalBar().getSize().x;
                    t.getColumn(0).setWidth(treeWidth);
                }
            };

            tree.addControlListener(resizeListener);

        // Columns are added after the listeners above; the resize listener reads column 0 whenever
        // it fires.
        ColumnProviders.addColumns(tree);

        // On Windows an EraseItem listener paints selected rows itself; unselected rows keep the
        // native erase.
        if ("win32".equals(SWT.getPlatform())) {
            final Listener l = new Listener() {

                public void handleEvent(final Event event) {
                    if ((event.detail & SWT.SELECTED) != 0) {

                        final GC gc = event.gc;
                        final Rectangle clientArea = tree.getClientArea();
                        final int columnCount = tree.getColumnCount();
                        /*
                         * extend the clipping to the end of the row
                         */
                        if (event.index == columnCount - 1 || columnCount == 0) {
                            // For the last column, or a tree with no columns, clipping is widened
                            // to the client area's right edge; client x 0, width 300 and event x
                            // 250 add 50 pixels.
                            final int width = clientArea.x + clientArea.width
                                    - event.x;
                            if (width > 0) {
                                final Region region = new Region();
                                gc.getClipping(region);
                                region.add(event.x, event.y, width, event.height);
                                gc.setClipping(region);
                                region.dispose();
                            }
                        }

                        // Alpha 127 of 255 is applied only when advanced graphics can be turned
                        // on; otherwise the fills below are opaque.
                        gc.setAdvanced(true);
                        if (gc.getAdvanced())
                            gc.setAlpha(127);

                        final Rectangle bounds = event.getBounds();
                        // A solid bar fills the first third. A gradient drawn from the right edge
                        // with a negative width, which SWT draws from x + width with the colours
                        // swapped, fills the rest. Width 90 gives a bar over 0 to 30 and a
                        // gradient over 30 to 90.
                        final int barWidth = bounds.width / 3;
                        gc.fillRectangle(0, bounds.y, barWidth, bounds.height);
                        gc.fillGradientRectangle(bounds.width, bounds.y,
                                barWidth - bounds.width, bounds.height, false);

                        // Clearing SELECTED stops the native selection highlight from being drawn
                        // over the custom one.
                        event.detail &= ~SWT.SELECTED;

                    }
                }
            };

            tree.addListener(SWT.EraseItem, l);
        }

        return tree;
    }

    /**
     * Filters are updated before the inherited input handling, so the new input is shown with the
     * current filter preferences.
     */
    public void inputChanged(final Object input, final Object oldInput) {
        updateFilters();
        super.inputChanged(input, oldInput);
    }

    public void updateFilters() {
        UPrefs.updateFilter(this);
    }

    public void enableEventRegister() {
        // Only "markerRefRemove" events are subscribed to.
        register.register("markerRefRemove"); //$NON-NLS-1$
    }

    public void disableEventRegister() {
        register.unregisterAll();
    }

    public void handleCoreEvent(final CoreEvent event) {
        final Object source = event.getEventSource();
        final String eventType = event.getType();
        final Object target = event.getTarget();

        final boolean isTask = source instanceof ITopic
                && "task-done".equals(target);

        // Refreshes only for "markerRefRemove" events whose source is a topic and whose target is
        // "task-done"; other events, even of that type, are ignored.
        if ("markerRefRemove".equals(eventType) && isTask) {
            refresh();
        }
    }

    /**
     * Reverses the constructor's two registrations before the inherited dispose runs.
     */
    protected void handleDispose(final DisposeEvent event) {
        MindMapUIPlugin.getDefault().getPreferenceStore()
                .removePropertyChangeListener(this);
        disableEventRegister();
        super.handleDispose(event);
    }

    public void propertyChange(final PropertyChangeEvent event) {

        // Only the active-filters preference key triggers a filter update; other preference
        // changes are ignored.
        if ("com.zenlalin.ui.filters.active".equals(event.getProperty())) {
            updateFilters();
        }

    }

    public void setFocused(final Object part) {
        super.setFocused(part);

        // After the inherited focus handling, a TopicTreePart's tree item is scrolled into view;
        // other parts are only recorded.
        if (part instanceof TopicTreePart) {

            final TreeItem focused = (TreeItem) ((TopicTreePart) part).getWidget();
            ((Tree) getControl()).showItem(focused);
        }

    }

    /**
     * Hit test: the tree item at (x, y) gives the part stored as its data; with no item there the
     * result is null.
     */
    public IPart findPart(final int x, final int y) {
        final TreeItem item = getTree().getItem(new Point(x, y));
        if (item != null) {
            return (IPart) (item.getData());
        }
        return null;
    }

}
