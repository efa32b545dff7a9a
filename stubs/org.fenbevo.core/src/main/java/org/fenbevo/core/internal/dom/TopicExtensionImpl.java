// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.List;

import org.fenbevo.core.ITopicExtension;
import org.fenbevo.core.ITopicExtensionElement;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;

/** &lt;extension provider&gt;&lt;content&gt;...free elements with text...&lt;/content&gt;&lt;/extension&gt;. */
public class TopicExtensionImpl implements ITopicExtension {

    private final Element element;

    TopicExtensionImpl(Element element) {
        this.element = element;
    }

    public ITopicExtensionElement getContent() {
        return DOM.wrap(DOM.child(element, "content"), ElementImpl::new); //$NON-NLS-1$
    }

    private static final class ElementImpl implements ITopicExtensionElement {

        private final Element element;

        ElementImpl(Element element) {
            this.element = element;
        }

        public List<ITopicExtensionElement> getChildren(String name) {
            return DOM.wrapAll(element, name, ElementImpl::new);
        }

        public ITopicExtensionElement getCreatedChild(String name) {
            return DOM.wrap(DOM.child(element, name), ElementImpl::new);
        }

        public void deleteChildren(String name) {
            for (Element e : DOMUtils.getChildElementsByTag(element, name))
                element.removeChild(e);
        }

        public String getTextContent() {
            return element.getTextContent();
        }

        public void setTextContent(String text) {
            element.setTextContent(text);
        }
    }
}
