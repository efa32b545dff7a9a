// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;

public class MindMap implements IMindMap {

    private final ISheet sheet;

    private final ITopic centralTopic;

    public MindMap(ISheet sheet) {
        this(sheet, sheet.getRootTopic());
    }

    public MindMap(ISheet sheet, ITopic centralTopic) {
        this.sheet = sheet;
        this.centralTopic = centralTopic;
    }

    public ISheet getSheet() {
        return sheet;
    }

    public ITopic getCentralTopic() {
        return centralTopic;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MindMap))
            return false;
        MindMap that = (MindMap) obj;
        return sheet == that.sheet && centralTopic == that.centralTopic;
    }

    public int hashCode() {
        return System.identityHashCode(sheet) ^ System.identityHashCode(centralTopic);
    }
}
