package com.zenlalin.ui.internal.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.fenbevo.gef.part.IPartListener;
import org.fenbevo.gef.part.PartEvent;
import org.fenbevo.ui.internal.prefs.FiltersService;
import org.fenbevo.ui.util.MindMapUtils;

/**
 * Custom implementation for the viewer filter. This filter supports the
 * exceptions.
 * <p>
 * The implementing classes should override filterImpl method instead of
 * filter method and select method should used which has already been handled
 * to deal with the filter exceptions uniformly.
 */
public abstract class ExceptionsSupportingFilter extends ViewerFilter
                                                 implements IPartListener {

    private Collection<Object> filterExceptions = Collections.EMPTY_SET;

    @Override
    public final Object[] filter(Viewer viewer, Object parentElement,
            Object[] elements) {
        // The exceptions are refetched on every call. select uses whatever set the latest filter
        // call stored, which is empty before the first one.
        filterExceptions = FiltersService.getInstance()
                .getExceptions(viewer);
        final Object[] filteredElements = filterImpl(viewer, parentElement,
                elements);
        // The LinkedHashSet keeps the subclass's order and drops duplicates, for example a node
        // collected twice in flat mode. Excepted elements that were filtered out are appended at
        // the end, so they may move.
        final Set<Object> filteredSet = new LinkedHashSet<Object>(Arrays.asList(filteredElements));
        addFilterExceptions(elements, filteredSet);
        return filteredSet.toArray();
    }

    /**
     * The implementing classes should implement the filtering logic in this
     * method instead of overriding filter method. This is required to handle the
     * exceptions in filter correctly.
     *
     * @param viewer        Refer to super class.
     * @param parentElement Refer to super class.
     * @param elements      Refer to super class.
     * @return Refer to super class.
     * @see ViewerFilter#filter(Viewer, Object, Object[])
     */
    protected abstract Object[] filterImpl(Viewer viewer,
            Object parentElement, Object[] elements);

    /**
     * Excepted elements come only from this level's input. An excepted descendant that is not
     * among them is not restored here.
     */
    protected void addFilterExceptions(Object elements[],
            Collection<Object> filteredSet) {
        for(int i=0;i<elements.length;i++) {
            if(shouldBeSkipped(elements[i])) {
                filteredSet.add(elements[i]);
            }
        }
    }

    /**
     * Helper method to check if the given object should be skipped.
     *
     * @param o An object which could be a model/part/anything else. The actual
     *          model is calculated using {@link MindMapUtils#toRealModel(Object)}.
     * @return true only if this element can safely be skipped from filtering
     * because it is present in the {@link #filterExceptions}.
     */
    private boolean shouldBeSkipped(final Object o) {
        // Matching is done on the real model, so a part and its model count as the same exception.
        final Object model = MindMapUtils.toRealModel(o);
        return filterExceptions.contains(model);
    }

    @Override
    public final boolean select(Viewer viewer, Object parentElement,
            Object element) {
        if (shouldBeSkipped(element)) {
            return true;
        }
        return selectImpl(viewer, parentElement, element);
    }

    /**
     * The implementing classes should implement the select logic in this
     * method instead of overriding select method.
     *
     * @param viewer        Refer to super class.
     * @param parentElement Refer to super class.
     * @param element       Refer to super class.
     * @return Refer to super class.
     * @see ViewerFilter#select(Viewer, Object, Object)
     */
    protected abstract boolean selectImpl(Viewer viewer,
            Object parentElement, Object element);

    @Override
    public void childAdded(PartEvent event) {

    }

    @Override
    public void childRemoving(PartEvent event) {

    }
}
