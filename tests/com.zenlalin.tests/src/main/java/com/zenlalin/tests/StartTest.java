/*
 * Checks, in the running workbench, that the active window's shell is titled "ZenlaLin" and that
 * the UI activator holds the GTD workflow singleton.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.zenlalin.gtd.core.internal.GTDWorkflow;
import com.zenlalin.ui.Activator;

/** J1: the program started through ZenlaLinApplication with the GTD workflow. */
public class StartTest {

	@Test
	public void windowIsTitledAndWorkflowIsGtd() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assertEquals("ZenlaLin", window.getShell().getText());
		// Both identity and exact class are asserted, so a subclass or a second instance would
		// fail.
		assertSame(GTDWorkflow.INSTANCE, Activator.getDefault().getWorkflow());
		assertEquals(GTDWorkflow.class, Activator.getDefault().getWorkflow().getClass());
	}
}
