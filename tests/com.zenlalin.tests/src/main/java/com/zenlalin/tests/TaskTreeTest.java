/*
 * Drives the task tree of an open mind-map editor with synthetic SWT events and checks how the
 * tree and the tasks respond. Each test opens a workbook from topic markup, then acts on items
 * through check, key, checkAnswering and press. spin is called after each event so queued UI work
 * runs before the asserts. The tests cover tree updates on model changes, overdue colouring,
 * checkbox completion, confirmation dialogs, in-place title editing, opening Properties from the
 * date area, and detaching on close.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.fenbevo.core.ITopic;
import org.fenbevo.ui.internal.outline.MindMapTreeViewer;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.internal.ColumnProviders;
import com.zenlalin.ui.internal.DateColumnProvider;
import com.zenlalin.ui.internal.prefs.UPrefs;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

/** J4: the task tree page of an editor opened by the workbench on a workbook the test makes (Today). */
public class TaskTreeTest extends EditorFixture {

	/**
	 * Setting the check state fires no event by itself, so a Selection event with detail CHECK is
	 * sent to mimic a click on the item's checkbox.
	 */
	static void check(Tree tree, TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, e);
		spin();
	}

	/**
	 * character and keyCode get the same char, so listeners that read either field see the key.
	 */
	static void key(Control control, int type, char character) {
		Event e = new Event();
		e.character = character;
		e.keyCode = character;
		control.notifyListeners(type, e);
		spin();
	}

	@Test
	public void treeFollowsTopicsWithDueDatesOverdueColourAndSpace() throws Exception {
		// "late" has only a due date in its task extension; the asserts expect it drawn with red
		// 255 as overdue, while "a" keeps red 0.
		MindMapTreeViewerAdapter viewer = open(topic("a", "") + "<topic id=\"late\"><title>late</title>"
				+ "<extension provider=\"com.todoer.core\"><content><due-date>1500000000000</due-date></content></extension></topic>");
		Tree tree = viewer.getTree();
		assertEquals("a", item(viewer, topic("a")).getText());
		Date due = TaskManager.INSTANCE.getTaskForTopic(topic("a")).getDate(DateKind.Due);
		// The date column must show the due date in the default locale's short date and time form.
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(due),
				DateColumnProvider.INSTANCE.getText(topic("a"))[0]);
		assertEquals(255, item(viewer, topic("late")).getForeground().getRed());
		assertEquals(0, item(viewer, topic("a")).getForeground().getRed());

		// Adding, renaming and removing a topic in the model must each reach the tree after spin;
		// once removed, the topic has no part left.
		ITopic added = editor.getWorkbook().createTopic();
		added.setTitleText("added");
		topic("root").add(added);
		spin();
		assertEquals("added", item(viewer, added).getText());
		topic("a").setTitleText("renamed");
		spin();
		assertEquals("renamed", item(viewer, topic("a")).getText());
		ITopic a = topic("a");
		topic("root").remove(a);
		spin();
		assertNull(viewer.findPart(a));

		// Space on KeyUp toggles expansion of the selected item: the root starts expanded, the
		// first press collapses it and the second expands it again.
		TreeItem root = tree.getItems()[0];
		assertTrue(root.getExpanded());
		tree.setSelection(root);
		key(tree, SWT.KeyUp, ' ');
		assertFalse(root.getExpanded());
		key(tree, SWT.KeyUp, ' ');
		assertTrue(root.getExpanded());
	}

	@Test
	public void checkingCompletesAndRecurringMovesOn() throws Exception {
		MindMapTreeViewerAdapter viewer = open(topic("plain", "") + topic("daily", ""));
		TreeItem plain = item(viewer, topic("plain"));
		check(viewer.getTree(), plain, true);
		assertTrue(topic("plain").hasMarker("task-done"));
		assertTrue(TaskManager.INSTANCE.getTaskForTopic(topic("plain")).isComplete());

		ITask daily = TaskManager.INSTANCE.getTaskForTopic(topic("daily"));
		daily.setRecurrence(new Recurrence(Recurrence.Type.DAILY, 1));
		// With a daily recurrence, checking moves the task on instead of completing it: there is
		// no done marker, the item ends unchecked or gone, and Due becomes today() plus one day.
		check(viewer.getTree(), item(viewer, topic("daily")), true);
		assertFalse(daily.isComplete());
		assertFalse(topic("daily").hasMarker("task-done"));
		TreeItem after = item(viewer, topic("daily"));
		assertFalse(after != null && after.getChecked());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(today());
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.getTime(), daily.getDate(DateKind.Due));
	}

	/** Checks the item while a timer answers the confirmation (if any) with the given button; returns its message. */
	static String checkAnswering(final Tree tree, TreeItem item, final String button) {
		final List<String> seen = new ArrayList<String>();
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell shell : tree.getDisplay().getShells()) {
					String title = shell.getText();
					if (shell.isVisible() && press(shell, button))
						seen.add(title);
				}
			}
		};
		// A confirmation dialog, if one opens, runs its modal loop inside check, so the 300 ms
		// timer fires from within that loop and presses the button.
		tree.getDisplay().timerExec(300, answer);
		check(tree, item, true);
		// A negative delay cancels the timer, so an answer that never ran because no dialog opened
		// cannot fire later in another test.
		tree.getDisplay().timerExec(-1, answer);
		return seen.isEmpty() ? null : seen.get(0);
	}

	/**
	 * Depth-first search for a Button labelled text; the first match gets a Selection event and
	 * true is returned, or false if none matches.
	 */
	static boolean press(Composite composite, String text) {
		for (Control c : composite.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				c.notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (c instanceof Composite && press((Composite) c, text))
				return true;
		}
		return false;
	}

	@Test
	public void confirmationOnlyWhenChildrenAreOpen() throws Exception {
		// "open" has a child that is not done, while "closed" has only a child that is already
		// done.
		MindMapTreeViewerAdapter viewer = open(topic("open", topic("kid", ""))
				+ topic("closed", topic("done", "<marker-ref marker-id=\"task-done\"/>")));
		Tree tree = viewer.getTree();
		// Cancel on the "Confirmation" dialog must leave the topic unmarked and its item
		// unchecked; OK must mark it.
		assertEquals("Confirmation", checkAnswering(tree, item(viewer, topic("open")), IDialogConstants.CANCEL_LABEL));
		assertFalse(topic("open").hasMarker("task-done"));
		assertFalse(item(viewer, topic("open")).getChecked());
		assertEquals("Confirmation", checkAnswering(tree, item(viewer, topic("open")), IDialogConstants.OK_LABEL));
		assertTrue(topic("open").hasMarker("task-done"));

		// No dialog opens for "closed", so null comes back and the topic is marked at once.
		assertNull(checkAnswering(tree, item(viewer, topic("closed")), IDialogConstants.CANCEL_LABEL));
		assertTrue(topic("closed").hasMarker("task-done"));
	}

	@Test
	public void enterEditsTitleInPlaceAndDateAreaOpensProperties() throws Exception {
		MindMapTreeViewerAdapter viewer = open(topic("t", ""));
		Tree tree = viewer.getTree();
		TreeItem item = item(viewer, topic("t"));
		viewer.setSelection(new StructuredSelection(viewer.findPart(topic("t"))), true);
		// Enter on the selected item opens a StyledText child of the tree holding the title; the
		// loop keeps the last undisposed one.
		key(tree, SWT.KeyDown, SWT.CR);
		StyledText text = null;
		for (Control c : tree.getChildren())
			if (c instanceof StyledText && !c.isDisposed())
				text = (StyledText) c;
		assertNotNull(text);
		assertEquals("t", text.getText());
		text.setText("new title");
		key(text, SWT.KeyDown, SWT.CR);
		assertEquals("new title", topic("t").getTitleText());
		assertEquals("new title", item.getText());

		assertNull(page().findView(PROPERTIES));
		tree.redraw();
		spin();
		// The mouse-up is placed one pixel before dateArea[1] and two pixels below the item's top
		// with button 1, and it must open the Properties view.
		Integer[] dateArea = ColumnProviders.getSizes(item, DateColumnProvider.INSTANCE);
		Event e = new Event();
		e.x = dateArea[1] - 1;
		e.y = item.getBounds().y + 2;
		e.button = 1;
		tree.notifyListeners(SWT.MouseUp, e);
		spin();
		assertNotNull(page().findView(PROPERTIES));
	}

	/** a closed page's tree no longer follows the list changes */
	@Test
	public void closedTreeLeavesTheListChanges() throws Exception {
		MindMapTreeViewer tree = open(topic("t", "")).getAdaptee();
		page().closeEditor(editor, false);
		editor = null;
		spin();
		ViewerFilter[] filters = tree.getFilters();
		// A change to the active-filters preference must not reach the closed tree: its filter
		// array stays the same instance.
		UPrefs.getPreferenceStore().firePropertyChangeEvent("com.zenlalin.ui.filters.active", null, "");
		assertSame(filters, tree.getFilters());
	}
}
