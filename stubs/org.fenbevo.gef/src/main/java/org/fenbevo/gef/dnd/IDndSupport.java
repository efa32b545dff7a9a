// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.dnd;

import org.eclipse.swt.dnd.Transfer;

/** The transfers a viewer drags its parts' models with (as Object[]). */
public interface IDndSupport {

    Transfer[] getTransfers();
}
