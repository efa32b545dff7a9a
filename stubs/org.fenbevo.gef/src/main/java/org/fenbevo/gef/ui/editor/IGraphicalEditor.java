// Stand-in for the host's org.fenbevo.gef: written from ZenlaLin's callers.
package org.fenbevo.gef.ui.editor;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.ui.IEditorPart;

public interface IGraphicalEditor extends IEditorPart, IPageChangeProvider {

    IGraphicalEditorPage[] getPages();

    IGraphicalEditorPage getActivePageInstance();

    int getPageCount();
}
