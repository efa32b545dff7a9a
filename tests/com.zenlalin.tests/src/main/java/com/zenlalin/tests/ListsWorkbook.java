/*
 * Builds a temporary workbook whose root holds eight topics, each with a context or type marker,
 * plus a project with two steps, and opens it in the mind map editor. It then gives three topics a
 * due date at noon: today, in five days and in seven days. Tests read the tree as indented text
 * through shown, find the switcher's tool items by walking the editor page's controls, and choose
 * one as a click would. close restores the today perspective, closes the editor without saving and
 * deletes the file.
 */
package com.zenlalin.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.ui.editor.GraphicalEditor;
import org.fenbevo.ui.internal.editor.FileEditorInput;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;
import com.zenlalin.ui.internal.tree.TaskViewer;

/** A workbook with tasks of each kind, open in the editor, for the perspective and list tests. */
class ListsWorkbook {

	/**
	 * Root "r" holds the eight marked topics and "proj", whose steps s1 and s2 are one level
	 * deeper.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook><marker-sheet/>"
			+ "<sheet id=\"s\" title=\"S\"><topic id=\"r\"><title>Root</title>"
			+ topic("today", "Due today", "context-atwork") + topic("five", "Due in five days", "context-athome")
			+ topic("week", "Due in a week", "context-online") + topic("plain", "No date action", "context-errands")
			+ topic("inbox", "Inbox item", "type-inbox") + topic("someday", "Someday item", "type-someday")
			+ topic("wait", "Waiting item", "type-waitingfor") + topic("ref", "Reference item", "type-reference")
			+ "<topic id=\"proj\"><title>Project</title>" + topic("s1", "Step 1", "context-online")
			+ topic("s2", "Step 2", "type-inbox") + "</topic></topic></sheet></workbook>";

	final File file;

	final GraphicalEditor editor;

	final IWorkbook workbook;

	ListsWorkbook() throws Exception {
		file = File.createTempFile("lists", ".fenbevo");
		Files.writeString(file.toPath(), XML);
		editor = (GraphicalEditor) page().openEditor(new FileEditorInput(file), "org.fenbevo.ui.MindMapEditor");
		// due needs the workbook to find topics by id.
		workbook = editor.getAdapter(IWorkbook.class);
		due("today", 0);
		due("five", 5);
		due("week", 7);
		viewer().refresh(); // dates set from code send no event
		// Drains queued events so the refreshed tree is in place before a test reads it.
		pump();
	}

	private static String topic(String id, String title, String marker) {
		return "<topic id=\"" + id + "\"><title>" + title + "</title><marker-ref marker-id=\"" + marker + "\"/></topic>";
	}

	/**
	 * The hour is set before adding days, and add rolls the month over, so on June 28 a call with
	 * 5 days gives July 3 at noon; minutes and seconds keep their current values.
	 */
	private void due(String id, int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.add(Calendar.DAY_OF_MONTH, days);
		// getCreatedTaskForTopic gives the topic a task, since the XML topics carry only markers.
		TaskManager.INSTANCE.getCreatedTaskForTopic(workbook.findTopic(id)).setDate(DateKind.Due, c.getTime());
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Drains events ten times without sleeping, so it runs only work already queued or posted
	 * while draining.
	 */
	static void pump() {
		Display display = Display.getCurrent();
		for (int i = 0; i < 10; i++) {
			while (display.readAndDispatch()) {
			}
		}
	}

	TaskViewer viewer() {
		// Unwraps the page viewer's adapter; the cast fails if the adaptee is not a TaskViewer.
		return (TaskViewer) ((MindMapTreeViewerAdapter) editor.getActivePageInstance().getViewer()).getAdaptee();
	}

	/** the shown items, one line each, indented by depth */
	List<String> shown() {
		List<String> lines = new ArrayList<String>();
		collect(viewer().getTree().getItems(), "", lines);
		return lines;
	}

	/**
	 * Depth-first, one extra space per level: a step under the project gets one more space than
	 * the project, and its text is the item's getText.
	 */
	private static void collect(TreeItem[] items, String indent, List<String> lines) {
		for (TreeItem item : items) {
			lines.add(indent + item.getText());
			collect(item.getItems(), indent + " ", lines);
		}
	}

	List<ToolItem> switcherItems() {
		List<ToolItem> items = new ArrayList<ToolItem>();
		collect((Control) editor.getActivePageInstance().getControl(), items);
		return items;
	}

	/**
	 * Gathers the items of each ToolBar found under the control, skipping Tree subtrees; a
	 * ToolBar's own children are not searched.
	 */
	private static void collect(Control control, List<ToolItem> items) {
		if (control instanceof ToolBar) {
			for (ToolItem item : ((ToolBar) control).getItems())
				items.add(item);
		} else if (control instanceof Composite && !(control instanceof Tree)) {
			for (Control child : ((Composite) control).getChildren())
				collect(child, items);
		}
	}

	/**
	 * Returns the first item whose text matches; the AssertionError fails the calling test.
	 */
	ToolItem switcherItem(String text) {
		for (ToolItem item : switcherItems()) {
			if (text.equals(item.getText()))
				return item;
		}
		throw new AssertionError("no switcher item " + text);
	}

	/** chooses the switcher item as a click does */
	void choose(String text) {
		ToolItem item = switcherItem(text);
		// notifyListeners does not change the selection itself, so it is set first and listeners
		// see the item selected, as after a real click.
		item.setSelection(true);
		item.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		pump();
	}

	void close() {
		// Pending events are settled before the perspective is switched back to today and the
		// editor is closed unsaved.
		pump();
		page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
				.findPerspectiveWithId("com.zenlalin.ui.perspective.today"));
		page().closeEditor(editor, false);
		file.delete();
	}
}
