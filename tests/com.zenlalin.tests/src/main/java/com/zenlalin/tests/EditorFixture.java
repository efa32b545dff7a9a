/*
 * Base for tests that open the mind map editor on a temporary workbook. open writes the workbook
 * XML to a file, opens it in the active workbench page and returns the tree viewer adapter,
 * spinning the event loop before and after. topic builds a child topic whose task extension holds
 * a due date of today at 23:59. close runs after each test: it closes the editor without saving,
 * hides the Properties view and deletes the file.
 */
package com.zenlalin.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.tree.ITreePart;
import org.fenbevo.ui.internal.editor.FileEditorInput;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.junit.jupiter.api.AfterEach;

import com.zenlalin.ui.internal.tree.MindMapTreeViewerAdapter;

/** An editor opened by the workbench (Today) on a workbook the test makes; closed after each test. */
public abstract class EditorFixture {

	static final String PROPERTIES = "org.eclipse.ui.views.PropertySheet"; //$NON-NLS-1$

	MindMapEditor editor;

	File file;

	/** Opens the editor on a workbook whose root holds the given topics (XML), each due today at 23:59. */
	MindMapTreeViewerAdapter open(String topics) throws Exception {
		spin();
		// The file is created in the core workspace's working directory.
		file = File.createTempFile("tree", ".fenbevo", new File(Core.getWorkspace().getWorkingDirectory()));
		Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook><marker-sheet/>"
				+ "<sheet id=\"s\" title=\"S\"><topic id=\"root\"><title>Root</title>" + topics + "</topic></sheet></workbook>");
		editor = (MindMapEditor) page().openEditor(new FileEditorInput(file), "org.fenbevo.ui.MindMapEditor");
		spin();
		// The cast expects the active page's viewer to be the tree adapter.
		return (MindMapTreeViewerAdapter) editor.getActivePageInstance().getViewer();
	}

	static String topic(String id, String children) {
		return "<topic id=\"" + id + "\"><title>" + id + "</title>" + children
				+ "<extension provider=\"com.todoer.core\"><content><due-date>" + today().getTime()
				+ "</due-date></content></extension></topic>";
	}

	static Date today() {
		Calendar c = Calendar.getInstance();
		// Setting 23:59 with zero seconds keeps the due date on the current calendar day, whatever
		// time the test runs.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@AfterEach
	public void close() {
		// Closing without saving leaves the temporary file as open wrote it.
		if (editor != null)
			page().closeEditor(editor, false);
		IViewPart view = page().findView(PROPERTIES);
		if (view != null)
			page().hideView(view);
		file.delete();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Ten rounds, each draining pending events and then sleeping 10 ms, give asynchronous work
	 * about 100 ms to post and run; it must run on the UI thread, where Display.getCurrent is not
	 * null.
	 */
	static void spin() {
		Display display = Display.getCurrent();
		for (int i = 0; i < 10; i++) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	ITopic topic(String id) {
		return editor.getWorkbook().findTopic(id);
	}

	static TreeItem item(MindMapTreeViewerAdapter viewer, ITopic topic) {
		ITreePart part = (ITreePart) viewer.findPart(topic);
		// Null when the viewer has no part for the topic.
		return part == null ? null : (TreeItem) part.getWidget();
	}
}
