/*
 * Separator that stores a label and an array of model children, from which elements can be
 * removed.
 */
package com.zenlalin.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeparatorImpl implements ISeparator {

    private final String text;

    /**
     * The constructor stores this array without copying it, and remove replaces it with a new
     * array.
     */
    private Object[] children;

    public SeparatorImpl(String text, Object[] children) {
        this.text = text;
        this.children = children;
    }

    public String getText() {
        return this.text;
    }

    public Object[] getModelChildren() {
        return this.children;
    }

    /**
     * Only the first element that equals the argument is dropped. If none matches, the rebuilt
     * array has the same content.
     */
    public void remove(Object element) {
        List list = new ArrayList(Arrays.asList(children));
        list.remove(element);
        children = list.toArray();
    }

}
