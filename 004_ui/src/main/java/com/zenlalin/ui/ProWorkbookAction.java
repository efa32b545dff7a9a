/*
 * Base class for action delegates that act on the workbook of the active mind map editor and
 * require a Pro license. setActiveEditor records the action, editor and window, then refreshes
 * labels and the enabled state. run either calls the subclass's run on the active workbook or
 * shows a license warning. Subclasses supply run(IWorkbook) and update(IWorkbook).
 */
package com.zenlalin.ui;

import com.zenlalin.core.LicenseException;
import com.zenlalin.core.OrgBoxWorkflow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.internal.editor.MindMapEditor;

/**
 * Base class for actions for PRO workbook.
 * Disables all actions for PERSONAL license.
 *
 */
public abstract class ProWorkbookAction implements IWorkbenchWindowActionDelegate, IEditorActionDelegate {

	/**
	 * Appended once to the label and tooltip of an action that is not licensed.
	 */
	protected static final String PRO_SUFFIX = " [Pro]";

	private IWorkbenchWindow window;

	public ProWorkbookAction()
	{
	}

	/**
	 * When licensed, the subclass run needs a workbook, but update is called even with null. When
	 * not licensed, the warning uses the window's shell, so init or setActiveEditor with an editor
	 * must have set the window first.
	 */
	public void run (IAction action)
	{
		if (isEnabled())
		{
			IWorkbook workbook = getActiveWorkbook();
			if (workbook != null)
			{
				run(workbook);
			}
			update(workbook);
		}
		else
		{
			// no license
			MessageDialog.openWarning(getWindow().getShell(),
					getDialogTitle(),
					Messages.WorkbookEncryptionAction_EncryptionMessage);
		}
	}

	protected final IWorkbenchWindow getWindow() {
		return window;
	}

	abstract protected void run (IWorkbook workbook);

	/**
	 * The subclass update runs first, then the suffix is added. The endsWith check keeps repeated
	 * calls from stacking the suffix. Enablement depends only on having a workbook, not on the
	 * license, so unlicensed users can still click and see the warning. This method needs the
	 * action field set by setActiveEditor.
	 */
	private void updateImpl(IWorkbook workbook)
	{
		update(workbook);

		boolean enabled = isEnabled();

		if (!enabled && !action.getText().endsWith(PRO_SUFFIX))
		{
			action.setText(action.getText() + PRO_SUFFIX);
			action.setToolTipText(action.getToolTipText() + PRO_SUFFIX);
		}

		action.setEnabled(workbook != null);
	}

	abstract protected void update (IWorkbook workbook);

	public void selectionChanged (IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
	}

	public void init (IWorkbenchWindow window)
	{
		this.window = window;
	}

	/**
	 * A LicenseException is treated as not Pro.
	 */
	protected boolean isEnabled()
	{
		try {
			return OrgBoxWorkflow.getLicenseChecker().isPro();
		} catch (LicenseException e) {
			return false;
		}
	}

	protected String getDialogTitle()
	{
		return "ZenlaLin Pro";
	}

	/**
	 * Only a MindMapEditor yields a workbook; any other editor, or none, gives null.
	 */
	protected IWorkbook getActiveWorkbook()
	{
		if (editor instanceof MindMapEditor)
		{
			MindMapEditor mindMapEditor = (MindMapEditor) editor;
			return mindMapEditor.getWorkbook();
		}
		return null;
	}

	protected IAction	action;
	private IEditorPart editor;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.action = action;
		this.editor = targetEditor;

		if (editor != null)
		{
			window = editor.getSite().getWorkbenchWindow();
		}

		if (editor instanceof MindMapEditor)
		{
			IWorkbook workbook = ((MindMapEditor) editor).getWorkbook();
			// The listener waits for PROP_INPUT, refreshes the state once and then removes itself.
			// Until then, the updateImpl(null) call below leaves the action disabled.
			if (workbook == null)
			{
				// workbook not initialized yet, add a property listener
				editor.addPropertyListener(new IPropertyListener() {

					public void propertyChanged(Object source, int propId) {
						if (propId == IWorkbenchPartConstants.PROP_INPUT)
						{
							IWorkbook activeWorkbook = getActiveWorkbook();
							updateImpl(activeWorkbook);
							targetEditor.removePropertyListener(this);
						}
					}
				});
			}

			updateImpl(workbook);
		}
		else
		{
			updateImpl(null);
		}
	}
}
