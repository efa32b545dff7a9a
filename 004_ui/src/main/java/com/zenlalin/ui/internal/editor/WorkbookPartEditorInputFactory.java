/*
 * Restores part editor inputs from the mementos written by WorkbookPartEditorInput's persistable.
 * While an equal instance is still alive it is returned instead, so equal restored inputs share
 * one object.
 */
package com.zenlalin.ui.internal.editor;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;

public class WorkbookPartEditorInputFactory implements IElementFactory {

    protected static final String ID = "com.zenlalin.ui.WorkbookPartEditorInputFactory"; //$NON-NLS-1$

    /**
     * Keys are weak and values are held through weak references, so a value does not keep its key
     * reachable and an entry disappears once nothing else holds the input.
     */
    private static final WeakHashMap<WorkbookPartEditorInput, WeakReference<WorkbookPartEditorInput>> cache = new WeakHashMap<WorkbookPartEditorInput, WeakReference<WorkbookPartEditorInput>>();

    public IAdaptable createElement(IMemento memento) {
        String topicId = memento.getString("topic"); //$NON-NLS-1$
        String view = memento.getString("view"); //$NON-NLS-1$
        boolean drillDown = memento.getBoolean("drillDown"); //$NON-NLS-1$
        IMemento originalMemento = memento.getChild("editorInput"); //$NON-NLS-1$
        // The original is rebuilt by the element factory whose id was saved alongside it.
        IEditorInput original = (IEditorInput) PlatformUI.getWorkbench()
                .getElementFactory(
                originalMemento.getString("factoryID")) //$NON-NLS-1$
                .createElement(originalMemento);
        WorkbookPartEditorInput result = WorkbookPartEditorInput.create(original, topicId,
                WorkbookPartEditorInput.OUTLINE.equals(view), drillDown);
        // Synchronised because the static cache is shared across calls; a live equal instance
        // found here replaces the newly built one.
        synchronized (cache) {
            WeakReference<WorkbookPartEditorInput> ref = cache.get(result);
            WorkbookPartEditorInput old = ref == null ? null : ref.get();
            if (old == null)
                cache.put(result, new WeakReference<WorkbookPartEditorInput>(result));
            else
                result = old;
        }
        return result;
    }

}
