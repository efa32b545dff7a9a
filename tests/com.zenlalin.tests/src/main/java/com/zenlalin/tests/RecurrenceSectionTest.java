/*
 * Opens a one-topic workbook through EditorFixture, selects the topic in the task tree and shows
 * the Properties view. It then drives the Dates and Recurrence section by setting its widgets and
 * firing Selection events by hand, since setting a widget's value does not fire them. After each
 * step it checks both the task that TaskManager holds and the preview label's text. The static
 * helpers find widgets by type, text or style anywhere under the section.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.PropertySheet;
import org.fenbevo.core.ITopic;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.DatesIterator;
import com.zenlalin.core.ITask;
import com.zenlalin.core.Recurrence;
import com.zenlalin.core.TaskManager;
import com.zenlalin.ui.internal.properties.PrefMessages;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

/** J8: the Dates and Recurrence section of the Properties view for a topic selected in the task tree. */
public class RecurrenceSectionTest extends EditorFixture {

	/**
	 * Collects matches in depth-first child order. The test relies on that order, taking the first
	 * DateTime as the start date and the second as its time.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				find((Composite) c, type, found);
		}
		return found;
	}

	/**
	 * Returns the first Button whose text matches exactly, or fails with an AssertionError
	 * carrying that text.
	 */
	static Button button(Composite section, String text) {
		for (Button b : find(section, Button.class, new ArrayList<Button>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError(text);
	}

	/**
	 * Button.setSelection and the DateTime setters send no events, so Selection is sent by hand,
	 * and spin lets the handlers run.
	 */
	static void select(Control control) {
		if (control instanceof Button)
			((Button) control).setSelection(true);
		control.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	/**
	 * The preview is the first label found that has the SWT.WRAP style.
	 */
	static String preview(Composite section) {
		for (Label l : find(section, Label.class, new ArrayList<Label>()))
			if ((l.getStyle() & SWT.WRAP) != 0)
				return l.getText();
		throw new AssertionError();
	}

	@Test
	public void weeklyOnTwoDaysPreviewNoneAndClear() throws Exception {
		MindMapTreeViewerAdapter viewer = open("<topic id=\"t\"><title>t</title></topic>");
		ITopic topic = topic("t");
		viewer.setSelection(new StructuredSelection(viewer.findPart(topic)), true);
		PropertySheet view = (PropertySheet) page().showView(PROPERTIES);
		spin();
		ExpandBar bar = (ExpandBar) ((ScrolledComposite) view.getCurrentPage().getControl()).getContent();
		assertEquals("Dates and Recurrence", bar.getItem(0).getText());
		Composite section = (Composite) bar.getItem(0).getControl();
		assertEquals(PrefMessages.RecurrencePropertySectionPart_StartDateIsNotSet, preview(section));

		DateTime startDate = find(section, DateTime.class, new ArrayList<DateTime>()).get(0);
		DateTime startTime = find(section, DateTime.class, new ArrayList<DateTime>()).get(1);
		// A start of 7 January 2030 at midnight, so the stored start equals the cleared Calendar
		// set to that date.
		startDate.setDate(2030, Calendar.JANUARY, 7);
		startTime.setTime(0, 0, 0);
		select(startDate);
		select(button(section, PrefMessages.RecurrencePropertySectionPart_Weekly));
		select(button(section, PrefMessages.RecurrencePropertySectionPart_Mon));
		select(button(section, PrefMessages.RecurrencePropertySectionPart_Thu));
		Combo every = find(section, Combo.class, new ArrayList<Combo>()).get(0);
		// Index 1 of the "every" combo gives a duration of 2, so every second week.
		every.select(1);
		select(every);

		ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2030, Calendar.JANUARY, 7);
		assertEquals(start.getTime(), task.getDate(DateKind.Start));
		Recurrence recurrence = task.getRecurrence();
		assertEquals(Recurrence.Type.WEEKLY, recurrence.getType());
		assertEquals(2, recurrence.getDuration());
		Recurrence.DayOfWeek[] days = recurrence.getDaysOfWeek();
		Arrays.sort(days);
		assertArrayEquals(new Recurrence.DayOfWeek[] { Recurrence.DayOfWeek.MONDAY, Recurrence.DayOfWeek.THURSDAY }, days);

		// The preview lists the first three dates of the recurrence, in the short date format,
		// joined by "; " and ending in "...".
		DatesIterator dates = new DatesIterator(start.getTime(), recurrence, null);
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
		assertEquals(PrefMessages.RecurrencePropertySectionPart_DueDates + format.format(dates.next()) + "; "
				+ format.format(dates.next()) + "; " + format.format(dates.next()) + "...", preview(section));

		// None removes the recurrence but keeps the start date; Clear then removes the start date.
		select(button(section, PrefMessages.RecurrencePropertySectionPart_None));
		assertNull(task.getRecurrence());
		assertEquals(PrefMessages.RecurrencePropertySectionPart_SingleTask, preview(section));

		select(button(section, PrefMessages.TaskDateChoiser_Clear));
		assertNull(task.getDate(DateKind.Start));
		assertEquals(PrefMessages.RecurrencePropertySectionPart_StartDateIsNotSet, preview(section));
	}
}
