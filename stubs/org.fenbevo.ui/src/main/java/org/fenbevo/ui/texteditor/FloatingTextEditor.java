// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.texteditor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FloatingTextEditor {

    private final Composite parentComposite;

    private ITextViewer textViewer;

    public FloatingTextEditor(Composite parentComposite) {
        this.parentComposite = parentComposite;
    }

    public Composite getParentComposite() {
        return parentComposite;
    }

    public void open(boolean focus) {
        textViewer = createTextViewer(parentComposite, SWT.NONE);
        if (focus)
            textViewer.getTextWidget().setFocus();
    }

    protected ITextViewer createTextViewer(Composite parent, int style) {
        return new TextViewer(parent, style);
    }
}
