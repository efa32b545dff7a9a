// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.internal.views;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.part.IPart;

/** The view org.fenbevo.ui.NotesView: the plain notes of the selected topic, written back when the box loses focus. */
public class NotesView extends ViewPart implements ISelectionListener {

    private Text text;

    private ITopic topic;

    public void createPartControl(Composite parent) {
        text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        text.setEnabled(false);
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                save();
            }
        });
        getSite().getPage().addPostSelectionListener(this);
        ISelection selection = getSite().getPage().getSelection();
        if (selection != null)
            selectionChanged(null, selection);
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (part == this || !(selection instanceof IStructuredSelection))
            return;
        Object element = ((IStructuredSelection) selection).getFirstElement();
        if (element instanceof IPart)
            element = ((IPart) element).getModel();
        if (!(element instanceof ITopic) || element == topic)
            return;
        save();
        topic = (ITopic) element;
        IPlainNotesContent content = (IPlainNotesContent) topic.getNotes().getContent(INotes.PLAIN);
        String value = content == null ? null : content.getTextContent();
        text.setText(value == null ? "" : value); //$NON-NLS-1$
        text.setEnabled(true);
    }

    private void save() {
        if (topic == null || text.isDisposed())
            return;
        IPlainNotesContent content = (IPlainNotesContent) topic.getNotes().getContent(INotes.PLAIN);
        String old = content == null || content.getTextContent() == null ? "" : content.getTextContent(); //$NON-NLS-1$
        if (old.equals(text.getText()))
            return;
        IPlainNotesContent updated = (IPlainNotesContent) topic.getOwnedWorkbook()
                .createNotesContent(INotes.PLAIN);
        updated.setTextContent(text.getText());
        topic.getNotes().setContent(INotes.PLAIN, text.getText().length() == 0 ? null : updated);
    }

    public void setFocus() {
        text.setFocus();
    }

    public void dispose() {
        save();
        getSite().getPage().removePostSelectionListener(this);
        super.dispose();
    }
}
