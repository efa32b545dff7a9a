// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.util.List;

public interface IHtmlNotesContent extends INotesContent {

    List<IParagraph> getParagraphs();

    IParagraph createParagraph();

    void addParagraph(IParagraph paragraph);

    void removeParagraph(IParagraph paragraph);

    /** A new span, not yet in a paragraph. */
    ITextSpan createTextSpan(String text);
}
