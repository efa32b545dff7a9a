// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.tree;

import org.fenbevo.gef.part.IRootPart;

public interface ITreeRootPart extends IRootPart, ITreePart {
}
