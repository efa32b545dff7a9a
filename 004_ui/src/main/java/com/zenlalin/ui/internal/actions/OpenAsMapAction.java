/*
 * Opens every selected topic of a mind map viewer in its own new editor. The base class's run path
 * calls generateEditorInputs, which builds one workbook-part input per selected topic from the
 * current editor's input and that topic's id, and the base class opens each input. Enablement
 * comes from setSelection, which enables the action only for a single-topic selection as judged by
 * MindMapUtils.
 */
package com.zenlalin.ui.internal.actions;

import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.ui.actions.ISelectionAction;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.util.MindMapUtils;

public class OpenAsMapAction extends OpenAsMapActionBase
        implements ISelectionAction {

    /**
     * The factory builds a RetargetAction with this id and a command id, so the workbench item
     * stays a placeholder until a part supplies a handler under the same id.
     */
    public static final ActionFactory OPEN_AS_MAP = new ActionFactory(
            "com.zenlalin.ui.openAsMindMap") { //$NON-NLS-1$
        @Override
        public IWorkbenchAction create(IWorkbenchWindow window) {
            RetargetAction action = new RetargetAction(getId(), "Open As Mind Map");
            action.setToolTipText("Open selected topic as mind map in new editor");
            action.setActionDefinitionId(
                    "com.zenlalin.ui.command.openAsMindMap"); //$NON-NLS-1$
            return action;
        }
    };

    /**
     * With no page, the base constructor falls back to the workbench's active editor.
     */
    public OpenAsMapAction() {
        super(OPEN_AS_MAP.getId(), null);
    }

    public OpenAsMapAction(IGraphicalEditorPage page) {
        super(OPEN_AS_MAP.getId(), page);
    }

    @Override
    protected Collection<IEditorInput> generateEditorInputs(
            IGraphicalViewer viewer) {
        Collection<IEditorInput> result = new ArrayList<>();
        // One input per topic, so a selection of two topics opens two editors.
        for (ITopic topic : getSelectedTopics(viewer)) {
            result.add(WorkbookPartEditorInput.create(getEditor().getEditorInput(),
                    topic.getId(), false, false));
        }
        return result;
    }

    protected final Collection<ITopic> getSelectedTopics(
            IGraphicalViewer viewer) {
        // An empty or non-structured selection yields an empty set, and non-topic elements are
        // dropped, so a mixed selection keeps only its topics.
        ISelection selection = viewer.getSelectionSupport().getModelSelection();
        if (selection.isEmpty())
            return Collections.emptySet();
        if (!(selection instanceof IStructuredSelection))
            return Collections.emptySet();
        Collection<ITopic> result = new ArrayList<>();
        for (Object element : ((IStructuredSelection) selection).toList()) {
            if (element instanceof ITopic) {
                result.add((ITopic) element);
            }
        }
        return result;
    }

    public void setSelection(ISelection selection) {
        setEnabled(MindMapUtils.isSingleTopic(selection));
    }

    /**
     * This replaces the base version, so the editor chosen at construction is kept and enablement
     * is left to setSelection.
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // Ignore
    }

}
