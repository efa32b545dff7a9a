package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.ITextSpan;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.ui.internal.imports.freemind.ToDoListImporter;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.TaskManager;

/** J12: File → Import → ToDoList (FreeMind export) makes tasks of the notes' task properties. */
public class ToDoListImportTest {

	/**
	 * Two tasks: "Report" has text before its properties, an assignee, an empty allocator, a
	 * category, 100 percent done, due and done values, a flag and regularity 1; "Call" has only
	 * properties, 30 percent done and regularity 2 with two specifics.
	 */
	private static final String MAP = "<map version=\"0.9.0\"><node TEXT=\"List\">"
			+ "<node TEXT=\"Report\"><richcontent TYPE=\"NOTE\"><html><body><p>Ask Ann first\n"
			+ "---TASK PROPERTIES---\nattribute:\nname: AllocatedTo\nvalue: Bob\n"
			+ "attribute:\nname: TaskAllocatedBy\nvalue: \nattribute:\nname: TaskCategory\nvalue: Work\n"
			+ "attribute:\nname: TaskPercentDone\nvalue: 100\nattribute:\nname: TaskDueDate\nvalue: 1700000000\n"
			+ "attribute:\nname: TaskDoneDate\nvalue: 1700100000\n"
			+ "attribute:\nname: TaskFlag\nvalue: 1\nattribute:\nname: nRegularity\nvalue: 1\n"
			+ "</p></body></html></richcontent></node>"
			+ "<node TEXT=\"Call\"><richcontent TYPE=\"NOTE\"><html><body><p>---TASK PROPERTIES---\n"
			+ "attribute:\nname: TaskCategory\nvalue: Home\nattribute:\nname: TaskPercentDone\nvalue: 30\n"
			+ "attribute:\nname: nRegularity\nvalue: 2\nattribute:\nname: dwSpecific1\nvalue: 2\n"
			+ "attribute:\nname: dwSpecific2\nvalue: 34\n"
			+ "</p></body></html></richcontent></node></node></map>";

	/**
	 * Depth-first search that returns the first Text control, or null.
	 */
	private static Text findText(Control control) {
		if (control instanceof Text)
			return (Text) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Text text = findText(child);
				if (text != null)
					return text;
			}
		return null;
	}

	/** group name → marker name (or id for system markers) of the topic's markers. */
	private static Map<String, String> markers(ITopic topic) {
		// TreeMap sorts the keys, so comparing with the expected maps does not depend on marker
		// order; a second marker in the same group overwrites the first.
		Map<String, String> result = new TreeMap<String, String>();
		for (IMarkerRef ref : topic.getMarkerRefs()) {
			IMarker marker = ref.getMarker();
			result.put(marker.getParent().getName(),
					marker.getId().startsWith("flag-") || marker.getId().startsWith("task-") ? marker.getId()
							: marker.getName());
		}
		return result;
	}

	@Test
	public void importWizardMakesTasksOfTheTaskProperties() throws Exception {
		File file = File.createTempFile("todolist", ".mm");
		Files.write(file.toPath(), MAP.getBytes(StandardCharsets.UTF_8));
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			IWorkbenchWizard wizard = workbench.getImportWizardRegistry()
					.findWizard("com.zenlalin.freemind.ToDoListImportWizard").createWizard();
			wizard.init(workbench, StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
			// Opening without blocking lets the test fill in the path and call performFinish
			// directly.
			dialog.setBlockOnOpen(false);
			dialog.open();
			findText(dialog.getShell()).setText(file.getPath());
			Display display = dialog.getShell().getDisplay();
			// Closes any shell whose parent is the wizard shell, so a modal error dialog during
			// performFinish cannot hang the test; it runs after 5 s and is cancelled once
			// performFinish returns.
			Runnable closeErrorDialog = () -> {
				for (Shell shell : display.getShells())
					if (shell.getParent() == dialog.getShell())
						shell.close();
			};
			display.timerExec(5000, closeErrorDialog);
			boolean finished = wizard.performFinish();
			display.timerExec(-1, closeErrorDialog);
			assertTrue(finished);
			dialog.close();

			IEditorPart editor = page.getActiveEditor();
			IWorkbook workbook = editor.getAdapter(IWorkbook.class);
			// The topics are taken by position in map order and kept after the editor is closed.
			ITopic report = workbook.getPrimarySheet().getRootTopic().getAllChildren().get(0);
			ITopic call = workbook.getPrimarySheet().getRootTopic().getAllChildren().get(1);
			page.closeEditor(editor, false);

			// AllocatedTo keeps its value, TaskCategory goes to the Category group, TaskFlag 1
			// becomes flag-red and 100 percent becomes task-done; the empty TaskAllocatedBy gives
			// no marker.
			Map<String, String> expected = new TreeMap<String, String>();
			expected.put("AllocatedTo", "Bob");
			expected.put("Category", "Work");
			expected.put("Flags", "flag-red");
			expected.put("Task", "task-done");
			assertEquals(expected, markers(report));
			ITask task = TaskManager.INSTANCE.getTaskForTopic(report);
			assertTrue(task.isComplete());
			// Due and done values are in seconds: 1700000000 in the map becomes new
			// Date(1700000000000L), that is, multiplied by 1000.
			assertEquals(new Date(1700000000000L), task.getDate(DateKind.Due));
			assertEquals(new Date(1700100000000L), task.getDate(DateKind.Completion));
			assertEquals(Recurrence.Type.DAILY, task.getRecurrence().getType());
			IHtmlNotesContent notes = (IHtmlNotesContent) report.getNotes().getContent(INotes.HTML);
			assertEquals("Ask Ann first",
					((ITextSpan) notes.getParagraphs().get(0).getSpans().get(0)).getTextContent());

			expected.clear();
			expected.put("Category", "Home");
			// 30 percent done maps to task-quarter, and since the Call note held nothing but
			// properties, no HTML notes remain.
			expected.put("Task", "task-quarter");
			assertEquals(expected, markers(call));
			assertNull(call.getNotes().getContent(INotes.HTML));
			Recurrence weekly = TaskManager.INSTANCE.getTaskForTopic(call).getRecurrence();
			assertEquals(2, weekly.getDuration());
			// Regularity 2 with these specifics is expected to read back as duration 2 on Monday
			// and Friday.
			assertArrayEquals(new Recurrence.DayOfWeek[] { Recurrence.DayOfWeek.MONDAY, Recurrence.DayOfWeek.FRIDAY },
					weekly.getDaysOfWeek());

			// a failed import leaves task tracking on
			Files.write(file.toPath(), MAP.replace("1700000000", "45000.5").getBytes(StandardCharsets.UTF_8));
			ToDoListImporter failed = new ToDoListImporter(file.getPath());
			// A fractional due value makes build throw NumberFormatException, yet the importer's
			// target workbook is still there to use.
			assertThrows(NumberFormatException.class, failed::build);
			ITopic root = failed.getTargetWorkbook().getPrimarySheet().getRootTopic();
			root.addMarker("task-done");
			assertNotNull(TaskManager.INSTANCE.getCreatedTaskForTopic(root).getDate(DateKind.Completion));
		} finally {
			file.delete();
		}
	}
}
