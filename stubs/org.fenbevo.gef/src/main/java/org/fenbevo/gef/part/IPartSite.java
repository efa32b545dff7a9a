// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.part;

import org.fenbevo.gef.IViewer;

public interface IPartSite {

    IViewer getViewer();
}
