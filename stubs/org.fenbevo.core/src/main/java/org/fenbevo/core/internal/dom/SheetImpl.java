// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;

/** &lt;sheet id title&gt; holding its root &lt;topic&gt;. */
public class SheetImpl implements ISheet {

    final Element element;

    SheetImpl(Element element) {
        this.element = element;
    }

    public String getId() {
        return element.getAttribute("id"); //$NON-NLS-1$
    }

    public ITopic getRootTopic() {
        return DOM.wrap(DOMUtils.getFirstChildElementByTag(element, "topic"), TopicImpl::new); //$NON-NLS-1$
    }

    public IWorkbook getParent() {
        return DOM.workbook(element);
    }

    public IWorkbook getOwnedWorkbook() {
        return DOM.workbook(element);
    }

    public void setTitleText(String title) {
        element.setAttribute("title", title); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return "Sheet " + getId(); //$NON-NLS-1$
    }
}
