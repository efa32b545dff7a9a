// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import org.w3c.dom.Element;

/** A marker or marker group: an element of a marker sheet with an id and a name. */
abstract class MarkerElementImpl {

    final Element element;

    final MarkerSheetImpl sheet;

    MarkerElementImpl(Element element, MarkerSheetImpl sheet) {
        this.element = element;
        this.sheet = sheet;
    }

    public String getId() {
        return element.getAttribute("id"); //$NON-NLS-1$
    }

    public String getName() {
        return element.getAttribute("name"); //$NON-NLS-1$
    }

    public void setName(String name) {
        element.setAttribute("name", name); //$NON-NLS-1$
    }
}
