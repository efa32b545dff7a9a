// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.mindmap;

import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;

public interface IMindMap {

    ISheet getSheet();

    ITopic getCentralTopic();
}
