// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.mindmap;

import org.fenbevo.gef.EditDomain;

/** The edit domain of a mind-map viewer. */
public class MindMapEditDomain extends EditDomain {
}
