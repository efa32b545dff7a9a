// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.draw2d.decoration;

import org.eclipse.swt.graphics.Color;

public interface IShapeDecoration {

    Color getFillColor();
}
