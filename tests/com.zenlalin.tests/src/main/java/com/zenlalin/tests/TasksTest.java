/*
 * Exercises the task layer on workbook topics: task dates and the done marker, date fallbacks,
 * recurrence read-back, the dates iterator and grouping by context. One test saves to a file and
 * reopens it in a real editor to check persistence; the others build workbooks in memory. The
 * helpers build fixed dates, midnight-based relative days, marked child topics and capped iterator
 * output.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.INotes;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.WorkbookSaver;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.ui.internal.editor.FileEditorInput;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.DatesIterator;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.Recurrence.DayOfWeek;
import com.zenlalin.core.TaskManager;
import com.zenlalin.core.UTags;
import com.zenlalin.core.internal.TaskImpl;

/** J3: tasks on topics (TaskManager, TaskImpl, DatesIterator, UTags). */
public class TasksTest {

	private static final TaskManager TM = TaskManager.INSTANCE;

	/**
	 * Calendar months are zero-based, hence month - 1; day(2024, 1, 1) is 1 January 2024 at local
	 * midnight.
	 */
	private static Date day(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	/**
	 * Returns local midnight of today shifted by plusDays, so it can be compared with the
	 * whole-day due dates asserted below; today(1) is tomorrow at 00:00.
	 */
	private static Date today(int plusDays) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		return c.getTime();
	}

	private static ITopic addTopic(ITopic parent, String title, String... markers) {
		ITopic topic = parent.getOwnedWorkbook().createTopic();
		topic.setTitleText(title);
		parent.add(topic);
		for (String marker : markers)
			topic.addMarker(marker);
		return topic;
	}

	/**
	 * Stops after max dates, so an open-ended recurrence still ends; with max 3, a daily series
	 * yields its first three dates.
	 */
	private static List<Date> dates(Date start, Recurrence recurrence, Date end, int max) {
		List<Date> dates = new ArrayList<Date>();
		DatesIterator it = new DatesIterator(start, recurrence, end);
		while (it.hasNext() && dates.size() < max)
			dates.add(it.next());
		return dates;
	}

	@Test
	public void taskDatesAndDoneMarkerInTheEditorStayAfterSaveAndReopen() throws Exception {
		File file = File.createTempFile("tasks", ".fenbevo");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// An empty workbook is saved to the temporary file first, because the editor is opened
			// on a file input.
			new WorkbookSaver(Core.getWorkbookBuilder().createWorkbook(), file.getPath()).save();
			IEditorPart editor = page.openEditor(new FileEditorInput(file), "org.fenbevo.ui.MindMapEditor");
			IWorkbook workbook = editor.getAdapter(IWorkbook.class);
			ITopic root = workbook.getPrimarySheet().getRootTopic();

			ITopic topic = addTopic(root, "New");
			ITask task = TM.getTaskForTopic(topic);
			// A new task gets a creation date; forcing Modification to 1000 ms and then renaming
			// shows that a title change restamps it.
			Date created = task.getDate(DateKind.Creation);
			assertNotNull(created);
			task.setDate(DateKind.Modification, new Date(1000));
			topic.setTitleText("Renamed");
			Date modified = task.getDate(DateKind.Modification);
			assertTrue(modified.getTime() > 1000);

			// The done marker drives completion: adding it sets a Completion date and removing it
			// clears that date.
			topic.addMarker("task-done");
			assertTrue(task.isComplete());
			assertNotNull(task.getDate(DateKind.Completion));
			topic.removeMarker("task-done");
			assertFalse(task.isComplete());
			assertNull(task.getDate(DateKind.Completion));

			ITopic daily = addTopic(root, "Daily");
			ITask dailyTask = TM.getTaskForTopic(daily);
			// A daily task due yesterday does not complete when marked done; instead the marker is
			// dropped and Due moves to the first day after today, today(1).
			dailyTask.setDate(DateKind.Due, today(-1));
			dailyTask.setRecurrence(new Recurrence(Recurrence.Type.DAILY, 1));
			daily.addMarker("task-done");
			assertFalse(dailyTask.isComplete());
			assertFalse(daily.hasMarker("task-done"));
			assertEquals(today(1), dailyTask.getDate(DateKind.Due));

			// After save and reopen, the topics are found again by id, and their title, dates,
			// completion and recurrence must read back unchanged.
			editor.doSave(null);
			page.closeEditor(editor, false);
			editor = page.openEditor(new FileEditorInput(file), "org.fenbevo.ui.MindMapEditor");
			workbook = editor.getAdapter(IWorkbook.class);
			ITask reread = TM.getTaskForTopic(workbook.findTopic(topic.getId()));
			assertEquals("Renamed", reread.getTopic().getTitleText());
			assertEquals(created, reread.getDate(DateKind.Creation));
			assertEquals(task.getDate(DateKind.Modification), reread.getDate(DateKind.Modification));
			assertFalse(reread.isComplete());
			ITask dailyReread = TM.getTaskForTopic(workbook.findTopic(daily.getId()));
			assertEquals(today(1), dailyReread.getDate(DateKind.Due));
			assertEquals(Recurrence.Type.DAILY, dailyReread.getRecurrence().getType());
			page.closeEditor(editor, false);
		} finally {
			file.delete();
		}
	}

	@Test
	public void datesIteratorFollowsTheRecurrence() {
		Date mon = day(2024, 1, 1); // a Monday
		assertEquals(Arrays.asList(mon, day(2024, 1, 4), day(2024, 1, 7)),
				dates(mon, new Recurrence(Recurrence.Type.DAILY, 3), null, 3));
		// Every 2 weeks on Thursday and Monday from Monday 1 January gives 1 and 4 January, skips
		// a week, then gives 15 and 18; the dates come in calendar order although Thursday is
		// listed first.
		assertEquals(Arrays.asList(mon, day(2024, 1, 4), day(2024, 1, 15), day(2024, 1, 18)),
				dates(mon, new Recurrence(2, DayOfWeek.THURSDAY, DayOfWeek.MONDAY), null, 4));
		// Every 2 months from 31 January gives 31 March and 31 May, both months with 31 days.
		assertEquals(Arrays.asList(day(2024, 1, 31), day(2024, 3, 31), day(2024, 5, 31)),
				dates(day(2024, 1, 31), new Recurrence(Recurrence.Type.MONTHLY, 2), null, 3));
		assertEquals(Arrays.asList(mon, day(2027, 1, 1)),
				dates(mon, new Recurrence(Recurrence.Type.YEARLY, 3), null, 2));

		Recurrence everyTwoDays = new Recurrence(Recurrence.Type.DAILY, 2);
		// With an end of 6 January, every two days stops at 5 January, which is also getLastDate;
		// with no end, getLastDate is null.
		assertEquals(Arrays.asList(mon, day(2024, 1, 3), day(2024, 1, 5)),
				dates(mon, everyTwoDays, day(2024, 1, 6), 10));
		assertEquals(day(2024, 1, 5), new DatesIterator(mon, everyTwoDays, day(2024, 1, 6)).getLastDate());
		assertNull(new DatesIterator(mon, everyTwoDays, null).getLastDate());

		// A null recurrence yields only the start date, and a null start yields no dates.
		assertEquals(Arrays.asList(mon), dates(mon, null, null, 10));
		assertFalse(new DatesIterator(null, everyTwoDays, null).hasNext());

		// After taking its first date, daily from three days ago reports a next date, and the next
		// one after today is tomorrow. Every two days from today(-3) gives -3 and -1; the
		// following date, today(1), is past the end today(0), hence false.
		DatesIterator daily = new DatesIterator(today(-3), new Recurrence(Recurrence.Type.DAILY, 1), null);
		daily.next();
		assertTrue(daily.willBeNextDateAfterCompletingCurrent());
		assertEquals(today(1), daily.getNextAfterToday());
		assertFalse(new DatesIterator(today(-3), everyTwoDays, today(0)).willBeNextDateAfterCompletingCurrent());
	}

	@Test
	public void taskDateFallbacksAndRecurrenceReadBack() {
		ITopic root = Core.getWorkbookBuilder().createWorkbook().getPrimarySheet().getRootTopic();
		// Start falls back to Due while unset, and once Start is set a later Due change leaves it
		// alone; Due likewise falls back to Start and is null with neither.
		ITask dueOnly = TM.createTaskForTopic(addTopic(root, "due"));
		dueOnly.setDate(DateKind.Due, day(2024, 2, 1));
		assertEquals(day(2024, 2, 1), dueOnly.getDate(DateKind.Start));
		dueOnly.setDate(DateKind.Start, day(2024, 2, 1));
		dueOnly.setDate(DateKind.Due, day(2024, 2, 5));
		assertEquals(day(2024, 2, 1), dueOnly.getDate(DateKind.Start));
		ITask startOnly = TM.createTaskForTopic(addTopic(root, "start"));
		startOnly.setDate(DateKind.Start, day(2024, 3, 1));
		assertEquals(day(2024, 3, 1), startOnly.getDate(DateKind.Due));
		assertNull(TM.createTaskForTopic(addTopic(root, "none")).getDate(DateKind.Due));

		startOnly.setRecurrence(new Recurrence(2, DayOfWeek.MONDAY, DayOfWeek.FRIDAY));
		// The weekly recurrence is read back through a fresh task lookup for the topic.
		Recurrence weekly = TM.getTaskForTopic(startOnly.getTopic()).getRecurrence();
		assertEquals(Recurrence.Type.WEEKLY, weekly.getType());
		assertEquals(2, weekly.getDuration());
		assertArrayEquals(new DayOfWeek[] { DayOfWeek.MONDAY, DayOfWeek.FRIDAY }, weekly.getDaysOfWeek());
		startOnly.setRecurrence(new Recurrence(Recurrence.Type.MONTHLY, 4));
		assertEquals(Recurrence.Type.MONTHLY, startOnly.getRecurrence().getType());
		assertEquals(4, startOnly.getRecurrence().getDuration());
		startOnly.setRecurrence(null);
		assertNull(startOnly.getRecurrence());

		// The root gets empty HTML notes before the comment is set on its task.
		root.getNotes().setContent(INotes.HTML, root.getOwnedWorkbook().createNotesContent(INotes.HTML));
		TaskImpl htmlNotes = (TaskImpl) TM.getCreatedTaskForTopic(root);
		htmlNotes.setComment("Call back");
		assertEquals("Call back", htmlNotes.getComment());
	}

	@Test
	public void groupByContextUsesTheInheritedContext() {
		ITopic root = Core.getWorkbookBuilder().createWorkbook().getPrimarySheet().getRootTopic();
		ITopic home = addTopic(root, "home", "context-athome");
		ITask inherits = TM.getTaskForTopic(addTopic(home, "inherits"));
		ITask own = TM.getTaskForTopic(addTopic(home, "own", "context-atwork"));
		ITask none = TM.getTaskForTopic(addTopic(root, "none"));
		IMarker atHome = root.getOwnedWorkbook().getMarkerSheet().findMarker("context-athome");
		IMarker atWork = root.getOwnedWorkbook().getMarkerSheet().findMarker("context-atwork");

		// Input order is none, own, inherits: "inherits" has no context but its parent "home" has
		// athome, "own" keeps its atwork marker, and "none" goes under the null key.
		Map<IMarker, List<ITask>> groups = UTags.groupByContext(Arrays.asList(none, own, inherits));
		assertEquals(Arrays.asList(inherits), groups.get(atHome));
		assertEquals(Arrays.asList(own), groups.get(atWork));
		assertEquals(Arrays.asList(none), groups.get(null));
		// The null group is the key at index 2, after the two context groups.
		assertNull(new ArrayList<IMarker>(groups.keySet()).get(2));
	}
}
