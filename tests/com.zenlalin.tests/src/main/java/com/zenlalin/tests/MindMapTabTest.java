/*
 * Tests opening a topic of the tree as a map in its own editor tab. Before each test a small
 * workbook is saved to a file and opened in the mind map editor, whose active page is the tree
 * viewer adapter. The tests then drive the tree's context menu entry, the global map toolbar
 * action, or a save and restore of WorkbookPartEditorInput through a workbench memento. The static
 * helpers (page, spin, open, saveWorkbook, closeOpenedSince) are also used by
 * BackgroundServicesTest; they read Display.getCurrent(), which is null off the UI thread, so they
 * must run on it.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.WorkbookImpl;
import org.fenbevo.core.internal.dom.WorkbookSaver;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.ui.internal.editor.FileEditorInput;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zenlalin.ui.internal.MOTMindMapViewer;
import com.zenlalin.ui.internal.editor.WorkbookPartEditorInput;
import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

/** J7: "Open As Mind Map" and "Global Mind Map" open a topic of the tree as a map in a new tab. */
public class MindMapTabTest {

	private File file;

	private MindMapEditor editor;

	private String projectId;

	private List<IEditorReference> before;

	@BeforeEach
	public void openWorkbook() throws Exception {
		// Remembers the editors already open so close() removes only those this test opened.
		before = Arrays.asList(page().getEditorReferences());
		file = new File(Core.getWorkspace().getWorkingDirectory(), "MapTab.fenbevo");
		projectId = saveWorkbook(file);
		editor = open(file);
	}

	@AfterEach
	public void close() {
		closeOpenedSince(before);
		file.delete();
	}

	/** Closes, unsaved, the editors opened since the given ones were open. */
	static void closeOpenedSince(List<IEditorReference> before) {
		// Arrays.asList gives a fixed-size list that cannot drop elements, so a copy is made for
		// removeAll; passing false closes the editors without saving.
		List<IEditorReference> opened = new ArrayList<IEditorReference>(Arrays.asList(page().getEditorReferences()));
		opened.removeAll(before);
		page().closeEditors(opened.toArray(new IEditorReference[opened.size()]), false);
	}

	/** A root "Home" with a project "Garden" holding the task "Dig", both @Home; returns the project's id. */
	static String saveWorkbook(File file) throws Exception {
		// Built in memory and written to the file; the returned id is how the tests find the
		// project again after the editor reloads the file.
		WorkbookImpl workbook = Core.getWorkbookBuilder().createWorkbook();
		ITopic root = workbook.getPrimarySheet().getRootTopic();
		root.setTitleText("Home");
		ITopic project = workbook.createTopic();
		project.setTitleText("Garden");
		root.add(project);
		ITopic task = workbook.createTopic();
		task.setTitleText("Dig");
		project.add(task);
		project.addMarker("context-athome");
		task.addMarker("context-athome");
		new WorkbookSaver(workbook, file.getPath()).save();
		return project.getId();
	}

	static MindMapEditor open(File file) throws Exception {
		MindMapEditor editor = (MindMapEditor) page().openEditor(new FileEditorInput(file),
				"org.fenbevo.ui.MindMapEditor");
		// Spinning 200 ms lets the editor's queued setup run before the test reads its pages.
		spin(200);
		return editor;
	}

	/** The active page, once the start's pending work (the sample's opening) has run. */
	static IWorkbenchPage page() {
		// Drains every pending event first, so work queued at start has run before the active page
		// is read.
		while (Display.getCurrent().readAndDispatch()) {
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static void spin(long millis) {
		Display display = Display.getCurrent();
		// Until the time is up, drains all pending events, then sleeps 10 ms so queued UI
		// runnables and timers get to run; an interrupt during the sleep is ignored.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The item of the tree page's context (structure) menu, as the menu shows it. */
	private static MenuItem structureMenuItem(MindMapEditor editor, String text) {
		Menu menu = editor.getActivePageInstance().getViewer().getControl().getMenu();
		// Firing SWT.Show runs the menu's show listeners, which fill in the items; the prefix
		// match finds an item whatever text follows the label, and null means the entry isn't
		// offered.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getText().startsWith(text))
				return item;
		return null;
	}

	@Test
	public void openAsMindMapShowsTheSelectedProjectInANewMapTab() {
		IGraphicalViewer tree = editor.getActivePageInstance().getViewer();
		// On a file input the editor's active page is the tree adapter.
		assertTrue(tree instanceof MindMapTreeViewerAdapter);
		// the topic the Today list shows (a project or its task, both in the @Home context)
		ITopic project = editor.getWorkbook().findTopic(projectId);
		// If the tree doesn't show the project, its first child, the task "Dig", is used instead.
		if (tree.findPart(project) == null)
			project = project.getAllChildren().get(0);
		tree.setSelection(new StructuredSelection(project), true);
		assertEquals(project, ((StructuredSelection) tree.getSelection()).getFirstElement());

		MenuItem item = structureMenuItem(editor, "Open As Mind Map");
		assertNotNull(item, "the tree page's context menu offers Open As Mind Map");
		assertTrue(item.isEnabled());
		item.notifyListeners(SWT.Selection, new Event());
		spin(200);

		IEditorPart active = page().getActiveEditor();
		assertTrue(active instanceof MindMapEditor && active != editor, "a new tab is active");
		MindMapEditor map = (MindMapEditor) active;
		// The new tab's input names the same file input and the selected topic's id, with both
		// flags false.
		assertEquals(WorkbookPartEditorInput.create(editor.getEditorInput(), project.getId(), false, false),
				map.getEditorInput());
		// The tab's title is the file name with the "[><]" suffix.
		assertEquals("MapTab.fenbevo [><]", map.getPartName());
		IGraphicalViewer viewer = map.getActivePageInstance().getViewer();
		// A map viewer that is not the tree adapter, adapting to the opened topic.
		assertTrue(viewer instanceof MOTMindMapViewer && !(viewer instanceof MindMapTreeViewerAdapter),
				"the tab shows a map page");
		assertEquals(project, viewer.getAdapter(ITopic.class));

		// the tab shares the tree tab's workbook: a title changed there is seen in the tree tab
		IWorkbook partWorkbook = (IWorkbook) map.getEditorInput().getAdapter(IWorkbook.class);
		// A title changed through the new tab's workbook shows up in the tree tab's workbook,
		// proving both tabs share one workbook.
		partWorkbook.findTopic(project.getId()).setTitleText("Orchard");
		assertEquals("Orchard", editor.getWorkbook().findTopic(project.getId()).getTitleText());

		// on the map tab the entry is not offered (it opens topics of a tree)
		assertEquals(null, structureMenuItem(map, "Open As Mind Map"));
	}

	@Test
	public void globalMindMapOpensTheCentralTopic() {
		// The toolbar contribution is looked up by its id in the editor's action bars.
		ActionContributionItem item = (ActionContributionItem) editor.getEditorSite().getActionBars()
				.getToolBarManager().find("com.zenlalin.ui.globalMindMap");
		assertTrue(item.getAction().isEnabled());
		item.getAction().run();
		spin(200);

		// Running the action opens a new tab whose input is a part input showing the root topic.
		MindMapEditor map = (MindMapEditor) page().getActiveEditor();
		assertTrue(map.getEditorInput() instanceof WorkbookPartEditorInput);
		assertEquals(editor.getWorkbook().getPrimarySheet().getRootTopic(),
				map.getActivePageInstance().getViewer().getAdapter(ITopic.class));
		// Editors of one type share their action bars in Eclipse, so the action now reflects the
		// active map tab, where it is disabled.
		assertFalse(item.getAction().isEnabled(), "the map tab offers no global map of itself");
	}

	@Test
	public void partInputSurvivesTheWorkbenchMemento() throws Exception {
		WorkbookPartEditorInput input = WorkbookPartEditorInput.create(editor.getEditorInput(), projectId,
				false, false);
		// Round trip: the input writes its state into a memento, which is serialized to a string,
		// read back, and given to the factory registered under the persistable's id.
		IPersistableElement persistable = input.getPersistable();
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		persistable.saveState(memento);
		StringWriter saved = new StringWriter();
		memento.save(saved);

		XMLMemento read = XMLMemento.createReadRoot(new StringReader(saved.toString()));
		Object restored = PlatformUI.getWorkbench().getElementFactory(persistable.getFactoryId())
				.createElement(read);
		// The restored input must equal the original.
		assertEquals(input, restored);

		// Opening the restored input must show the same project in a map viewer.
		MindMapEditor map = (MindMapEditor) page().openEditor((WorkbookPartEditorInput) restored,
				"org.fenbevo.ui.MindMapEditor");
		spin(200);
		assertEquals(projectId, ((ITopic) map.getActivePageInstance().getViewer().getAdapter(ITopic.class))
				.getId());
	}
}
