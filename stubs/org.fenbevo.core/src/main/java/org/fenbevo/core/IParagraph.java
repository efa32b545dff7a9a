// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.util.List;

public interface IParagraph {

    List<ISpan> getSpans();

    void addSpan(ISpan span);

    void removeSpan(ISpan span);
}
