/*
 * Drives the task perspectives of the running workbench through a ListsWorkbook fixture that is
 * opened before each test and closed after it. The tests check the switcher tool bar, the tree
 * each perspective shows, and how drops and added topics change markers and due dates. They also
 * check the selection and expansion kept for each perspective. Perspective helpers are looked up
 * in GTDWorkflow by full perspective id. Reflection reaches the SWT and workbench calls that have
 * no public entry, such as a tool bar drop or the pre-shutdown hook, and ListsWorkbook.pump runs
 * pending events before a tree is read.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.part.IPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.TaskManager;
import com.zenlalin.gtd.core.internal.GTDWorkflow;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.internal.PerspectiveStatePersister;

/** J5: the perspectives, their helpers, the switcher and the per-perspective state. */
public class PerspectivesTest {

	/**
	 * Suffixes of the perspective ids, in the order eachPerspectiveShowsItsList stores their
	 * trees: index 0 is Today, 1 Inbox and 5 Weekly Review.
	 */
	private static final String[] IDS = { "today", "inbox", "waitingfor", "someday", "reference", "weeklyreview" };

	private ListsWorkbook wb;

	@BeforeEach
	public void open() throws Exception {
		wb = new ListsWorkbook();
	}

	@AfterEach
	public void close() {
		wb.close();
	}

	/**
	 * Takes the full id, such as "com.zenlalin.ui.perspective.today" or the mind-mapping id, not
	 * one of the suffixes in IDS.
	 */
	private static IPerspectiveHelper helper(String id) {
		return GTDWorkflow.INSTANCE.getPerspectiveHelper(id);
	}

	/** as a user: the switcher, Inbox, a new topic, a drop on Someday, and the state kept per perspective */
	@Test
	public void switcherShowsSwitchesTakesDropsAndKeepsState() throws Exception {
		List<String> texts = new ArrayList<String>();
		List<Integer> orders = new ArrayList<Integer>();
		for (ToolItem item : wb.switcherItems()) {
			texts.add(item.getText());
			assertNotNull(item.getImage(), item.getText());
			// Each switcher item keeps its perspective descriptor under the "k_p_descr" data key,
			// and the descriptor's id leads to the helper whose getOrder is collected here.
			orders.add(helper(((org.eclipse.ui.IPerspectiveDescriptor) item.getData("k_p_descr")).getId()).getOrder());
		}
		// The six task perspectives come first and Mind Mapping last; "Weekly Rev.." is the label
		// as the item shows it.
		assertEquals(Arrays.asList("Today", "Inbox", "Waiting For", "Someday", "Reference", "Weekly Rev..", "Mind Mapping"), texts);
		List<Integer> sorted = new ArrayList<Integer>(orders);
		Collections.sort(sorted);
		// The list equals its sorted copy only if the orders never fall from left to right: 1,2,3
		// passes, while 2,1,3 fails.
		assertEquals(sorted, orders);

		wb.choose("Inbox");
		assertEquals("com.zenlalin.ui.perspective.inbox", ListsWorkbook.page().getPerspective().getId());
		// shown() gives each tree label one leading space per level, so " Project" sits under Root
		// and "  Step 2" under Project.
		assertEquals(Arrays.asList("Root", " Inbox item", " Project", "  Step 2"), wb.shown());

		// A topic added under the root while Inbox is active must get the type-inbox marker once
		// pump has run the pending work.
		ITopic added = wb.workbook.createTopic();
		wb.workbook.findTopic("r").add(added);
		ListsWorkbook.pump();
		assertTrue(added.hasMarker("type-inbox"));

		ITopic inbox = wb.workbook.findTopic("inbox");
		wb.viewer().setSelection(new StructuredSelection(inbox), true);
		// A drop on Someday swaps the type marker from inbox to someday, and the item then drops
		// out of Inbox's filtered tree.
		dropOn(wb.switcherItem("Someday"), inbox);
		assertTrue(inbox.hasMarker("type-someday"));
		assertFalse(inbox.hasMarker("type-inbox"));
		assertFalse(wb.shown().contains(" Inbox item"));

		// Only Project stays expanded, so a restored expansion can be told apart from the default.
		for (TreeItem item : wb.viewer().getTree().getItem(0).getItems())
			item.setExpanded(item.getText().equals("Project"));
		ITopic step = wb.workbook.findTopic("s2");
		wb.viewer().setSelection(new StructuredSelection(step), true);
		// The round trip through Today must bring back the Inbox selection of Step 2 and the
		// expanded Project.
		wb.choose("Today");
		wb.choose("Inbox");
		ListsWorkbook.pump();
		assertEquals(Collections.singletonList(step), ((IStructuredSelection) wb.viewer().getSelection()).toList());
		// The tree part's widget is the TreeItem whose expanded flag is checked.
		TreeItem project = (TreeItem) ((org.fenbevo.gef.tree.ITreePart) wb.viewer().findPart(wb.workbook.findTopic("proj"))).getWidget();
		assertTrue(project.getExpanded());

		File settings = new File(Core.getWorkspace().getWorkingDirectory(), ".settings");
		// The length is taken after the state has already been written once, so a second round
		// trip with no change must not change it.
		long size = settings.length();
		wb.choose("Today");
		wb.choose("Inbox");
		assertEquals(size, settings.length(), "writes without a change keep the size of .settings");
	}

	/** File > Exit saves the open perspective's page while its editor is open; the next start restores it */
	@Test
	public void exitSavesAndStartRestoresTheOpenPerspective() throws Exception {
		wb.choose("Inbox");
		ITopic project = wb.workbook.findTopic("proj");
		wb.viewer().setSelection(new StructuredSelection(project), true);
		// firePreShutdown is not public, so it is looked up on the workbench's runtime class and
		// opened; it is called with false, and the test requires true back.
		Method exit = PlatformUI.getWorkbench().getClass().getDeclaredMethod("firePreShutdown", boolean.class);
		exit.setAccessible(true);
		assertTrue((Boolean) exit.invoke(PlatformUI.getWorkbench(), false));
		// then the page closes, its editors gone
		IWorkbenchPage closed = (IWorkbenchPage) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWorkbenchPage.class }, (proxy, method, args) -> new IEditorReference[0]);
		// The proxy answers every IWorkbenchPage call with an empty IEditorReference array.
		// Deactivating against it must not replace the state that pre-shutdown saved, or the
		// restore below would not find Project.
		PerspectiveStatePersister.getInstance().perspectivePreDeactivate(closed, ListsWorkbook.page().getPerspective());

		wb.editor.rebuildPages(); // the editor as a start restores it, before the state persister listens
		// Listening starts only after the pages are rebuilt, in the same order as a start, and
		// restoring must then select Project again.
		PerspectiveStatePersister.getInstance().startListening(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		ListsWorkbook.pump();
		assertEquals(Collections.singletonList(project), ((IStructuredSelection) wb.viewer().getSelection()).toList());
	}

	/** a drop on a switcher item, as SWT hands it to the tool bar's drop target */
	private static void dropOn(ToolItem item, Object model) throws Exception {
		// SWT stores a control's DropTarget in its data under DND.DROP_TARGET_KEY, so the tool
		// bar's target is read from there.
		DropTarget target = (DropTarget) item.getParent().getData(DND.DROP_TARGET_KEY);
		// DNDEvent is package-private in SWT, so its constructor is opened by reflection; the drop
		// listeners expect that event type.
		Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		Rectangle bounds = item.getBounds();
		// The drop point is the item's centre in display coordinates: bounds x 40 and width 60
		// give 70 before toDisplay.
		Point point = item.getParent().toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		event.x = point.x;
		event.y = point.y;
		// The dragged data is an array holding the model object, and the drop is a move.
		event.data = new Object[] { model };
		event.detail = DND.DROP_MOVE;
		event.widget = target;
		event.display = item.getDisplay();
		// The target's drop listeners are called directly, with no real drag; pump then runs the
		// work they queue.
		target.notifyListeners(DND.Drop, event);
		ListsWorkbook.pump();
	}

	/** each perspective's predefined list on tasks of each type, as the tree shows it there */
	@Test
	public void eachPerspectiveShowsItsList() {
		List<List<String>> shown = new ArrayList<List<String>>();
		for (String id : IDS) {
			ListsWorkbook.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId("com.zenlalin.ui.perspective." + id));
			// Each perspective is set by its full id and the events are pumped before the tree is
			// read.
			ListsWorkbook.pump();
			shown.add(wb.shown());
		}
		// Today: due within a day under "Scheduled", next actions without a date by context, flat
		assertEquals(Arrays.asList("Root", " Scheduled", "  Due today", " @Errands", "  No date action", " @Online",
				"  Step 1"), shown.get(0));
		assertEquals(Arrays.asList("Root", " Inbox item", " Project", "  Step 2"), shown.get(1));
		assertEquals(Arrays.asList("Root", " Waiting item"), shown.get(2));
		assertEquals(Arrays.asList("Root", " Someday item"), shown.get(3));
		assertEquals(Arrays.asList("Root", " Reference item"), shown.get(4));
		// Weekly Review: projects only
		assertEquals(Arrays.asList("Root", " Project", "  Step 1", "  Step 2"), shown.get(5));
		// Mind Mapping also has a helper, but it shows a map and has no predefined filters.
		IPerspectiveHelper map = helper("org.fenbevo.ui.perspective.mindmapping");
		assertTrue(map.showAsMap());
		assertNull(map.getPredefinedFilters());
	}

	/** Today makes dropped and new topics due today; Weekly Review takes their type away */
	@Test
	public void todayAndWeeklyReviewDropAndAdd() {
		wb.choose("Inbox");
		IPerspectiveHelper today = helper("com.zenlalin.ui.perspective.today");
		ITopic inbox = wb.workbook.findTopic("inbox");
		ITopic step = wb.workbook.findTopic("s2");
		// handleDrop takes parts from the current viewer, which parts() finds. Only the day of the
		// year is compared, so the time of day set on the due date does not matter.
		today.handleDrop(wb.viewer().getEditDomain(), parts(inbox));
		Calendar due = Calendar.getInstance();
		due.setTime(TaskManager.INSTANCE.getTaskForTopic(inbox).getDate(DateKind.Due));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
		// A topic added under Today must get a due date.
		today.handleTopicAdd(step);
		assertNotNull(TaskManager.INSTANCE.getTaskForTopic(step).getDate(DateKind.Due));

		// A drop on Weekly Review removes the inbox type marker from both topics.
		helper("com.zenlalin.ui.perspective.weeklyreview").handleDrop(wb.viewer().getEditDomain(), parts(inbox, step));
		assertFalse(inbox.hasMarker("type-inbox"));
		assertFalse(step.hasMarker("type-inbox"));
	}

	/**
	 * Maps each topic to its part in the viewer, in argument order, for handleDrop.
	 */
	private List<IPart> parts(ITopic... topics) {
		List<IPart> parts = new ArrayList<IPart>();
		for (ITopic topic : topics)
			parts.add(wb.viewer().findPart(topic));
		return parts;
	}
}
