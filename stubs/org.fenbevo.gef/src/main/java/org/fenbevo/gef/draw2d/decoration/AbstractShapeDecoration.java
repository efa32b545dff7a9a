// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.draw2d.decoration;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;

public abstract class AbstractShapeDecoration implements IShapeDecoration {

    protected abstract void paintFill(IFigure figure, Graphics graphics);

    protected abstract void paintOutline(IFigure figure, Graphics graphics);
}
