// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.fenbevo.core.Core;
import org.fenbevo.core.event.CoreEvent;
import org.fenbevo.core.event.ICoreEventSource;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Helpers of the DOM-backed model: one wrapper object per element, kept in the element's user data. */
final class DOM {

    static final String KEY = "org.fenbevo.core.impl"; //$NON-NLS-1$

    @SuppressWarnings("unchecked")
    static <T> T wrap(Element element, Function<Element, T> factory) {
        if (element == null)
            return null;
        Object impl = element.getUserData(KEY);
        if (impl == null) {
            impl = factory.apply(element);
            element.setUserData(KEY, impl, null);
        }
        return (T) impl;
    }

    static <T> List<T> wrapAll(Node parent, String tag, Function<Element, T> factory) {
        List<T> result = new ArrayList<T>();
        for (Element e : DOMUtils.getChildElementsByTag(parent, tag))
            result.add(wrap(e, factory));
        return result;
    }

    static Element child(Element parent, String tag) {
        Element e = DOMUtils.getFirstChildElementByTag(parent, tag);
        if (e == null)
            e = (Element) parent.appendChild(create(parent, tag));
        return e;
    }

    static Element create(Node context, String tag) {
        return context.getOwnerDocument().createElement(tag);
    }

    static Element createWithId(Node context, String tag) {
        Element e = create(context, tag);
        e.setAttribute("id", Core.getIdFactory().createId()); //$NON-NLS-1$
        return e;
    }

    static WorkbookImpl workbook(Node node) {
        return (WorkbookImpl) node.getOwnerDocument().getUserData(KEY);
    }

    static void fire(ICoreEventSource source, String type, Object target, Object newValue) {
        source.getCoreEventSupport().dispatch(new CoreEvent(source, type, target, newValue));
    }
}
