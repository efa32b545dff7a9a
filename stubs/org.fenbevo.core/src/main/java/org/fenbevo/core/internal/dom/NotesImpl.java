// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core.internal.dom;

import java.util.List;

import org.fenbevo.core.Core;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISpan;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.util.DOMUtils;
import org.w3c.dom.Element;

/** The topic's &lt;notes&gt;: &lt;plain&gt;text&lt;/plain&gt; and &lt;html&gt;&lt;p&gt;&lt;span&gt;text&lt;/span&gt;&lt;/p&gt;&lt;/html&gt;. */
public class NotesImpl implements INotes {

    private final TopicImpl topic;

    NotesImpl(TopicImpl topic) {
        this.topic = topic;
    }

    static INotesContent wrapContent(Element e) {
        if (e == null)
            return null;
        return INotes.HTML.equals(e.getNodeName()) ? DOM.wrap(e, HtmlNotesContentImpl::new)
                : DOM.wrap(e, PlainNotesContentImpl::new);
    }

    private Element getNotesElement() {
        return DOMUtils.getFirstChildElementByTag(topic.element, "notes"); //$NON-NLS-1$
    }

    public INotesContent getContent(String format) {
        Element notes = getNotesElement();
        return notes == null ? null : wrapContent(DOMUtils.getFirstChildElementByTag(notes, format));
    }

    public void setContent(String format, INotesContent content) {
        Element notes = DOM.child(topic.element, "notes"); //$NON-NLS-1$
        for (Element old : DOMUtils.getChildElementsByTag(notes, format))
            notes.removeChild(old);
        if (content != null)
            notes.appendChild(content instanceof HtmlNotesContentImpl ? ((HtmlNotesContentImpl) content).element
                    : ((PlainNotesContentImpl) content).element);
        DOM.fire(topic, Core.TopicNotes, format, content);
    }

    public boolean isEmpty() {
        Element notes = getNotesElement();
        return notes == null || (DOMUtils.getFirstChildElementByTag(notes, PLAIN) == null
                && DOMUtils.getFirstChildElementByTag(notes, HTML) == null);
    }

    private static final class PlainNotesContentImpl implements IPlainNotesContent {

        final Element element;

        PlainNotesContentImpl(Element element) {
            this.element = element;
        }

        public String getTextContent() {
            return element.getTextContent();
        }

        public void setTextContent(String text) {
            element.setTextContent(text);
        }
    }

    private static final class HtmlNotesContentImpl implements IHtmlNotesContent {

        final Element element;

        HtmlNotesContentImpl(Element element) {
            this.element = element;
        }

        public List<IParagraph> getParagraphs() {
            return DOM.wrapAll(element, "p", ParagraphImpl::new); //$NON-NLS-1$
        }

        public IParagraph createParagraph() {
            return DOM.wrap(DOM.create(element, "p"), ParagraphImpl::new); //$NON-NLS-1$
        }

        public void addParagraph(IParagraph paragraph) {
            element.appendChild(((ParagraphImpl) paragraph).element);
        }

        public void removeParagraph(IParagraph paragraph) {
            Element p = ((ParagraphImpl) paragraph).element;
            if (p.getParentNode() == element)
                element.removeChild(p);
        }

        public ITextSpan createTextSpan(String text) {
            Element span = DOM.create(element, "span"); //$NON-NLS-1$
            span.setTextContent(text);
            return DOM.wrap(span, TextSpanImpl::new);
        }
    }

    private static final class ParagraphImpl implements IParagraph {

        final Element element;

        ParagraphImpl(Element element) {
            this.element = element;
        }

        public List<ISpan> getSpans() {
            return DOM.wrapAll(element, "span", TextSpanImpl::new); //$NON-NLS-1$
        }

        public void addSpan(ISpan span) {
            element.appendChild(((TextSpanImpl) span).element);
        }

        public void removeSpan(ISpan span) {
            Element s = ((TextSpanImpl) span).element;
            if (s.getParentNode() == element)
                element.removeChild(s);
        }
    }

    private static final class TextSpanImpl implements ITextSpan {

        final Element element;

        TextSpanImpl(Element element) {
            this.element = element;
        }

        public String getTextContent() {
            return element.getTextContent();
        }

        public void setTextContent(String text) {
            element.setTextContent(text);
        }
    }
}
