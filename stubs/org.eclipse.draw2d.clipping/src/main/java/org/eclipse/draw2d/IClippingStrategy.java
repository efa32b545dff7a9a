// Stand-in: draw2d 3.2 on Maven Central lacks this interface, which ZenlaLin's TaskTreePart imports.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Tells which areas of a child figure are drawn.
 */
public interface IClippingStrategy {

	Rectangle[] getClip(IFigure childFigure);
}
