// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal;

import org.fenbevo.gef.part.IPartFactory;

/** The outline tree's part factory; the UI factory gives the concrete one. */
public abstract class MindMapTreePartFactory implements IPartFactory {
}
