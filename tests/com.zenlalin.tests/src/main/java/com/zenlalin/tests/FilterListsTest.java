/*
 * Tests the filter lists. Each list is a FilterGroupDescriptor pairing a markers filter (getFirst,
 * whose disabledFilters hold the unticked MarkersFilterElement entries) with a date filter
 * (getSecond, whose dateSelection picks the date choice). Some tests drive the Preferences Lists
 * page with synthetic SWT events; others apply a list's createViewerFilters to the viewer of a
 * fresh ListsWorkbook and compare the visible rows. As the expected strings show, each row is a
 * title with leading spaces marking its depth under Root. After every test the saved lists and the
 * stored filters preference return to their defaults, so no test sees another's lists.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.FilterGroupDescriptor;
import com.zenlalin.ui.internal.filter.MarkersFilterDescriptor.MarkersFilterElement;
import com.zenlalin.ui.internal.prefs.UPrefs;

/** J6: the filter lists, their page and the filters they make. */
public class FilterListsTest {

	/**
	 * A new fixture workbook is made before each test and closed after it.
	 */
	private ListsWorkbook wb;

	@BeforeEach
	public void open() throws Exception {
		wb = new ListsWorkbook();
	}

	@AfterEach
	public void close() {
		// Saves the default lists first and then resets the stored key, so both the lists in
		// effect and the preference value go back to the defaults.
		UPrefs.saveFilters(UPrefs.getDefaultFilters());
		UPrefs.getPreferenceStore().setToDefault("com.zenlalin.ui.filters");
		wb.close();
	}

	/** Preferences → Lists, open without blocking */
	private static PreferenceDialog openListsPage() {
		// Opens the preference dialog on the page id; with setBlockOnOpen(false), open() returns
		// at once so the test can drive the page, and the pump lets its creation events run.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				ListsWorkbook.page().getWorkbenchWindow().getShell(), "org.fenbevo.ui.FiltersPrefPage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		ListsWorkbook.pump();
		return dialog;
	}

	/** Preferences → Lists: add (named in place), remove, to default, and an edit of Today's list re-filters the tree */
	@Test
	public void listsPageEditsAndRefilters() {
		PreferenceDialog dialog = openListsPage();
		// controls walks the widget tree depth-first with each parent before its children, so the
		// first table is the lists table, the second the groups and the third the markers.
		Table lists = controls(dialog.getShell(), Table.class).get(0);
		// Six predefined lists.
		assertEquals(6, lists.getItemCount());
		// Add creates a seventh list, named "List 7" after the count, and opens an in-place Text
		// editor inside the table.
		click(dialog.getShell(), "&Add");
		Text editor = controls(lists, Text.class).get(0);
		assertEquals("List 7", editor.getText());
		editor.setText("Errands");
		// DefaultSelection is what SWT sends when Enter is pressed in a Text, and it commits the
		// typed name.
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		ListsWorkbook.pump();
		assertEquals("Errands", lists.getItem(6).getText());
		// Remove takes out the new list that was just selected, bringing the count back to six.
		click(dialog.getShell(), "&Remove");
		assertEquals(6, lists.getItemCount());
		click(dialog.getShell(), "&Add");
		// To Default drops the added list again, leaving the six predefined ones.
		click(dialog.getShell(), "To Default");
		assertEquals(6, lists.getItemCount());

		lists.setSelection(0); // Today
		// A programmatic setSelection sends no event in SWT, so the Selection event is fired by
		// hand to make the page load Today's filters.
		lists.notifyListeners(SWT.Selection, new Event());
		Table groups = controls(dialog.getShell(), Table.class).get(1);
		for (int i = 0; i < groups.getItemCount(); i++) {
			if (groups.getItem(i).getText().equals("Contexts")) {
				groups.setSelection(i);
				// Same as for the lists table: selecting the Contexts group shows its tags in the
				// markers table.
				groups.notifyListeners(SWT.Selection, new Event());
			}
		}
		Table markers = controls(dialog.getShell(), Table.class).get(2);
		for (TableItem item : markers.getItems()) {
			if (item.getText(1).equals("@Errands")) {
				// Column 1 of the markers table holds the tag title; setChecked alone is silent,
				// so an event with detail CHECK and the item, as a real checkbox click sends,
				// tells the page about the untick.
				item.setChecked(false);
				Event event = new Event();
				event.detail = SWT.CHECK;
				event.item = item;
				markers.notifyListeners(SWT.Selection, event);
			}
		}
		// select on a Combo sends no event; the test expects the page to read the combo's value
		// itself when another list is selected, so choice 3 is kept for Today.
		controls(dialog.getShell(), Combo.class).get(0).select(3); // due this week
		lists.setSelection(1); // Inbox, before OK: Today keeps its choice
		lists.notifyListeners(SWT.Selection, new Event());
		click(dialog.getShell(), "Apply and Close");
		// The saved Today list carries date choice 3, and the assertions below check that the tree
		// was re-filtered with it: "@Errands" and the task due in a week are hidden, "@Online"
		// stays.
		assertEquals(3, UPrefs.getAllFilters().get(0).getSecond().dateSelection);
		List<String> shown = wb.shown();
		assertTrue(shown.contains("  Due today"));
		assertFalse(shown.contains("  Due in a week"));
		assertFalse(shown.contains(" @Errands"));
		assertTrue(shown.contains(" @Online"));
	}

	/**
	 * Matches the button text exactly, mnemonic ampersand included, fires Selection on the first
	 * match and pumps events; if no button matches, the test fails with an AssertionError naming
	 * the text.
	 */
	private static void click(Control root, String text) {
		for (Button button : controls(root, Button.class)) {
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				ListsWorkbook.pump();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Includes the root itself when it matches, then recurses into every Composite in child order;
	 * the list order is what the get(0), get(1) and get(2) calls above depend on.
	 */
	private static <T> List<T> controls(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren())
				found.addAll(controls(child, type));
		}
		return found;
	}

	/**
	 * Replaces the viewer's filters with those of the given list and returns the rows it then
	 * shows.
	 */
	private List<String> shown(FilterGroupDescriptor list) {
		wb.viewer().setFilters(list.createViewerFilters());
		return wb.shown();
	}

	/** an unticked tag hides its topics only; an unticked "empty" entry hides topics without a tag of that group */
	@Test
	public void markersFilterHidesUntickedAndEmpty() {
		// Nothing is unticked in a new list; unticking context-online hides the topics carrying
		// that tag (the task due in a week and Step 1), while Step 2 and the undated action still
		// show.
		FilterGroupDescriptor list = new FilterGroupDescriptor("t", "t");
		list.getFirst().disabledFilters.add(new MarkersFilterElement("context-online", "contextMarkers"));
		List<String> shown = shown(list);
		assertFalse(shown.contains(" Due in a week"));
		assertFalse(shown.contains("  Step 1"));
		assertTrue(shown.contains("  Step 2"));
		assertTrue(shown.contains(" No date action"));

		list.getFirst().disabledFilters.clear();
		// An empty marker id stands for the group's "empty" entry: unticking it in the type group
		// hides every topic without a type tag, which leaves exactly the rows listed below.
		list.getFirst().disabledFilters.add(new MarkersFilterElement("", "typeMarkers"));
		assertEquals(Arrays.asList("Root", " Inbox item", " Someday item", " Waiting item", " Reference item",
				" Project", "  Step 2"), shown(list));
	}

	/** "within a day" and "this week" on tasks due today, in five days, in a week and none */
	@Test
	public void dateFilterChoices() {
		FilterGroupDescriptor list = new FilterGroupDescriptor("t", "t");
		// Choice 1 (within a day) keeps only the task due today; choice 3 (this week) still drops
		// both the task due in a week and the task without a date.
		list.getSecond().dateSelection = 1;
		assertEquals(Arrays.asList("Root", " Due today"), shown(list));
		list.getSecond().dateSelection = 3;
		List<String> shown = shown(list);
		assertTrue(shown.contains(" Due today"));
		assertFalse(shown.contains(" Due in a week"));
		assertFalse(shown.contains(" No date action"));
	}

	/** "and" shows the tasks that pass both filters, "or" those that pass either */
	@Test
	public void andVersusOr() {
		FilterGroupDescriptor list = new FilterGroupDescriptor("t", "t");
		// Unticking @At Work and the empty context entry, together with choice 2 (within two
		// days), leaves no task passing both filters under "and", only Root; under "or" a task
		// passing either one shows, and the inbox item passes neither.
		list.getFirst().disabledFilters.add(new MarkersFilterElement("context-atwork", "contextMarkers"));
		list.getFirst().disabledFilters.add(new MarkersFilterElement("", "contextMarkers"));
		list.getSecond().dateSelection = 2; // within two days
		assertEquals(Arrays.asList("Root"), shown(list));
		list.setAndFilter(false);
		List<String> shown = shown(list);
		assertTrue(shown.contains(" Due today"));
		assertTrue(shown.contains(" No date action"));
		assertFalse(shown.contains(" Inbox item"));
	}

	/** saved lists come back at the next start with their name, logic, date choice and unticked tags, a changed predefined one too */
	@Test
	public void savedListsReload() throws Exception {
		// Changes predefined Today (index 0) and adds a seventh list, then saves all seven.
		List<FilterGroupDescriptor> lists = UPrefs.getDefaultFilters();
		lists.get(0).getSecond().dateSelection = 3; // Today
		FilterGroupDescriptor mine = new FilterGroupDescriptor("mine", "Mine");
		mine.setAndFilter(false);
		mine.getSecond().dateSelection = 5;
		mine.getFirst().disabledFilters.add(new MarkersFilterElement("context-read", "contextMarkers"));
		lists.add(mine);
		UPrefs.saveFilters(lists);
		// Clears the cached static field by reflection, so getAllFilters has to rebuild the lists
		// from the stored preference, as it would at the next start.
		Field inEffect = UPrefs.class.getDeclaredField("defaultFilters");
		inEffect.setAccessible(true);
		inEffect.set(null, null); // as at the next start

		List<FilterGroupDescriptor> reloaded = UPrefs.getAllFilters();
		assertEquals(7, reloaded.size());
		FilterGroupDescriptor back = reloaded.get(6);
		assertEquals("Mine", back.getName());
		assertFalse(back.isAndFilter());
		assertEquals(5, back.getSecond().dateSelection);
		assertEquals(mine.getFirst().disabledFilters, back.getFirst().disabledFilters);
		// The reloaded Today is the very object the defaults map holds under Today's perspective
		// id, now with the saved choice 3 and with generateGroupNodes still set.
		assertSame(UPrefs.getDefaultFiltersMap().get("com.zenlalin.ui.perspective.today"), reloaded.get(0));
		assertEquals(3, reloaded.get(0).getSecond().dateSelection);
		assertTrue(reloaded.get(0).getFirst().generateGroupNodes);
		// getDefaultFilters still gives Today with choice 1, so the date choice saved for it does
		// not show up in the lists this call returns.
		assertEquals(1, UPrefs.getDefaultFilters().get(0).getSecond().dateSelection);
	}

	/** saved, a list's tags go into its tags filter only */
	@Test
	public void savedListKeepsItsTagsOnce() {
		FilterGroupDescriptor mine = new FilterGroupDescriptor("mine", "Mine");
		mine.getFirst().disabledFilters.add(new MarkersFilterElement("context-read", "contextMarkers"));
		UPrefs.saveFilters(Arrays.asList(mine));
		String saved = UPrefs.getPreferenceStore().getString("com.zenlalin.ui.filters");
		// split yields one more part than the number of "<markers" occurrences, for example
		// "a<markers b" gives 2 parts and so 1 occurrence; the saved string is the failure
		// message.
		assertEquals(1, saved.split("<markers").length - 1, saved);
	}

	/** Today's list on all tasks: a task under "Scheduled" is not shown again under its context */
	@Test
	public void scheduledTasksLeaveTheirContexts() {
		// Removes the due date of the "week" topic; per the trailing comment this leaves two tasks
		// in the @Online context.
		TaskManager.INSTANCE.getTaskForTopic(wb.workbook.findTopic("week")).setDate(DateKind.Due, null); // two @Online
		FilterGroupDescriptor today = UPrefs.getDefaultFilters().get(0);
		// Choice 0 lets every task past the date filter; indexOf equal to lastIndexOf proves "Step
		// 1" occurs only once in the shown rows.
		today.getSecond().dateSelection = 0;
		List<String> shown = shown(today);
		assertTrue(shown.contains("  Step 1"));
		assertEquals(shown.indexOf("  Step 1"), shown.lastIndexOf("  Step 1"), shown.toString());
	}

	/** removing every list, then OK, saves no list */
	@Test
	public void removingEveryListSavesNone() {
		PreferenceDialog dialog = openListsPage();
		// Six clicks of Remove, one per predefined list; each click removes the list that is
		// selected at that moment.
		for (int i = 0; i < 6; i++)
			click(dialog.getShell(), "&Remove");
		assertEquals(0, controls(dialog.getShell(), Table.class).get(0).getItemCount());
		click(dialog.getShell(), "Apply and Close");
		// An empty list of lists is saved and reloaded as empty instead of falling back to the
		// defaults.
		assertTrue(UPrefs.getAllFilters().isEmpty());
	}

	/** a flat "or" list shows a task due today that sits under a task without a date or due later */
	@Test
	public void flatListShowsNestedDatedTasks() {
		// Today at noon, so the due date stays inside today whatever time the test runs.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		TaskManager.INSTANCE.getCreatedTaskForTopic(wb.workbook.findTopic("s1")).setDate(DateKind.Due, noon.getTime());
		// The third argument true makes a flat list, so its rows sit one level under Root (" Step
		// 1"); under "or", Step 1 is shown because its due date passes the date filter, even
		// though its context is unticked.
		FilterGroupDescriptor list = new FilterGroupDescriptor("t", "t", true);
		list.setAndFilter(false);
		list.getFirst().disabledFilters.add(new MarkersFilterElement("context-online", "contextMarkers"));
		list.getSecond().dateSelection = 1;
		assertTrue(shown(list).contains(" Step 1"));
		// Seven days later; making the parent project due then still leaves its nested task due
		// today visible.
		noon.add(Calendar.DAY_OF_MONTH, 7);
		TaskManager.INSTANCE.getCreatedTaskForTopic(wb.workbook.findTopic("proj")).setDate(DateKind.Due, noon.getTime());
		assertTrue(shown(list).contains(" Step 1"));
	}
}
