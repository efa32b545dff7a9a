// Stand-in for the host's org.fenbevo.ui: written from ZenlaLin's callers.
package org.fenbevo.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.internal.MindMapUIPlugin;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.fenbevo.ui.util.Logger;

/** The Properties view page of a mind-map editor: the sections of org.fenbevo.ui.propertySections. */
public class MindMapPropertySheetPage extends Page implements IPropertySheetPage {

    private final MindMapEditor editor;

    private final List<MindMapPropertySectionPartBase> sections = new ArrayList<MindMapPropertySectionPartBase>();

    private final List<ExpandItem> items = new ArrayList<ExpandItem>();

    private ScrolledComposite scroll;

    private ExpandBar bar;

    public MindMapPropertySheetPage(MindMapEditor editor) {
        this.editor = editor;
    }

    public void createControl(Composite parent) {
        scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        bar = new ExpandBar(scroll, SWT.NONE);
        scroll.setContent(bar);
        IConfigurationElement[] elements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(MindMapUIPlugin.PLUGIN_ID, "propertySections"); //$NON-NLS-1$
        for (IConfigurationElement element : elements) {
            try {
                MindMapPropertySectionPartBase section = (MindMapPropertySectionPartBase) element
                        .createExecutableExtension("class"); //$NON-NLS-1$
                Composite content = new Composite(bar, SWT.NONE);
                content.setLayout(new GridLayout());
                section.createControl(content);
                ExpandItem item = new ExpandItem(bar, SWT.NONE);
                item.setText(element.getAttribute("name")); //$NON-NLS-1$
                item.setControl(content);
                item.setExpanded(true);
                sections.add(section);
                items.add(item);
            } catch (CoreException e) {
                Logger.log(e);
            }
        }
        IGraphicalEditorPage page = editor.getActivePageInstance();
        if (page != null)
            selectionChanged(editor, page.getViewer().getSelection());
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (part != editor || bar == null || bar.isDisposed())
            return;
        IGraphicalEditorPage page = editor.getActivePageInstance();
        int width = 0;
        for (int i = 0; i < sections.size(); i++) {
            MindMapPropertySectionPartBase section = sections.get(i);
            section.setSelection(page == null ? null : page.getViewer(), selection);
            ExpandItem item = items.get(i);
            if (section.calculateExpanded())
                item.setExpanded(true);
            Point size = item.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            item.setHeight(size.y);
            width = Math.max(width, size.x);
        }
        // the sections keep their natural size; the page scrolls
        scroll.setMinSize(bar.computeSize(width, SWT.DEFAULT));
    }

    public Control getControl() {
        return scroll;
    }

    public void setFocus() {
        bar.setFocus();
    }

    public void dispose() {
        for (MindMapPropertySectionPartBase section : sections)
            section.dispose();
        super.dispose();
    }
}
