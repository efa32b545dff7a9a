// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

public interface INotes {

    String PLAIN = "plain"; //$NON-NLS-1$

    String HTML = "html"; //$NON-NLS-1$

    INotesContent getContent(String format);

    /** Sets (or with null removes) the content of a format; fires "topicNotes" on the topic. */
    void setContent(String format, INotesContent content);

    boolean isEmpty();
}
