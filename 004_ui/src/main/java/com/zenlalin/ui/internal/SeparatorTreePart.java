/*
 * Tree part for an ISeparator model, drawn on a gray background, whose children are the
 * separator's model children minus topics no longer attached to their parent. While its model
 * listeners are installed, it registers for TopicRemove on the parent of each topic child and
 * refreshes on any such event while it still has a parent. Its registrations are removed when the
 * part is detached with setParent(null) or when its model listeners are uninstalled. Viewer
 * filters see either this part or the given parent as the filtering parent.
 */
package com.zenlalin.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.CoreEventRegister;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventRegister;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.gef.IViewer;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.tree.TreePart;

public final class SeparatorTreePart extends TreePart implements
        ICoreEventListener {

    private ICoreEventRegister[] eventRegisters = null;

    public SeparatorTreePart(ISeparator model) {
        setModel(model);
    }

    /*
     * @see org.fenbevo.gef.tree.TreePart#getText()
     */
    protected String getText() {
        return getSeparator().getText();
    }

    private ISeparator getSeparator() {
        return (ISeparator) getModel();
    }

    protected Object[] getModelChildren(Object element) {
        return checkAvailability(getSeparator().getModelChildren());
    }

    /**
     * Registrations are kept in eventRegisters so uninstallModelListeners can undo them. Children
     * that are not topics, and topics whose parent is not an event source, get none.
     */
    protected void installModelListeners() {
        super.installModelListeners();
        Object[] children = getSeparator().getModelChildren();
        Collection registers = new ArrayList(children.length);
        for (int i = 0; i < children.length; i++) {
            if (!(children[i] instanceof ITopic))
                continue;
            ITopic topic = ((ITopic) children[i]).getParent();
            if (!(topic instanceof ICoreEventSource))
                continue;

            CoreEventRegister register = new CoreEventRegister(
                    (ICoreEventSource) topic, this);
            registers.add(register);
            registerCoreEvents(register);
        }
        eventRegisters = (ICoreEventRegister[]) registers
                .toArray(new ICoreEventRegister[registers.size()]);
    }

    /**
     * Clearing eventRegisters keeps a second uninstall from unregistering twice.
     */
    protected void uninstallModelListeners() {
        if (eventRegisters != null) {
            for (ICoreEventRegister register : eventRegisters) {
                register.unregisterAll();
            }
            eventRegisters = null;
        }
        super.uninstallModelListeners();
    }

    protected void registerCoreEvents(ICoreEventRegister register) {
        register.register(Core.TopicRemove);
    }

    protected void updateView() {
        super.updateView();
        // Runs after the superclass update, so the gray background goes on the freshly updated
        // tree item.
        setWidgetBackground(Display.getDefault().getSystemColor(
                SWT.COLOR_GRAY));
    }

    private void setWidgetBackground(Color color) {
        if (color == null)
            return;

        if (isValidTreeItem()) {
            ((TreeItem) getWidget()).setBackground(color);
        }
    }

    /**
     * A part already removed from its parent skips the refresh.
     */
    public void handleCoreEvent(CoreEvent event) {
        if (getParent() != null)
            refresh();
    }

    /**
     * Detaching the part also drops its event registrations, so a removed separator stops reacting
     * to topic removals.
     */
    public void setParent(IPart parent) {
        super.setParent(parent);

        if (parent == null) {
            uninstallModelListeners();
        }
    }

    // Drops topics that are no longer attached to their parent.
    private Object[] checkAvailability(Object[] children) {
        // The array is copied only at the first topic to drop, so when nothing is removed the same
        // children array is returned. For example, three children with the second one detached
        // give a new two-element array.
        List arr = null;
        for (Object child : children) {
            if (child instanceof ITopic) {
                ITopic topic = ((ITopic) child).getParent();
                if (topic == null || !topic.getAllChildren().contains(child)) {
                    if (arr == null) {
                        arr = new ArrayList(Arrays.asList(children));
                    }

                    arr.remove(child);
                }
            }
        }

        return arr != null ? arr.toArray() : children;
    }

    /**
     * Applies each viewer filter in turn, feeding one filter's output to the next. Filters that
     * are also IPartListener receive this part as parent, and the others receive the parent
     * argument. With no filters, the children come back unchanged.
     */
    protected Object[] getFilteredModelChildren(IViewer viewer,
            Object parent, Object[] children) {
        ViewerFilter[] filters = viewer.getFilters();
        if (filters != null && filters.length > 0) {
            for (ViewerFilter filter : filters) {
                if (filter instanceof IPartListener) {
                    children = filter.filter((Viewer) viewer, this, children);
                } else {
                    children = filter.filter((Viewer) viewer, parent,
                            children);
                }
            }

            return children;
        } else {
            return children;
        }
    }

}
