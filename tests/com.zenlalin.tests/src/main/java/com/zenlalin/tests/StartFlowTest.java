/*
 * Checks what the first start of the running application leaves in the workspace working
 * directory. That includes the version file, the GTD context markers in the saved user marker
 * sheet, the opened sample workbook and the default preferences. It also checks upgrades.
 * Recorder, a UICompatibility subclass, records which version steps updateWorkspace runs and
 * whether it removes .settings. Loading a workbook with no version entry is expected to give its
 * context markers the GTD names. The upgrade test writes over .settings and puts it back in a
 * finally block.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.internal.editor.FileEditorInput;
import org.fenbevo.ui.mindmap.IResourceManager;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

import com.zenlalin.core.OrgBoxWorkflow;
import com.zenlalin.gtd.core.internal.GTDCompatibility;
import com.zenlalin.ui.Activator;
import com.zenlalin.ui.UICompatibility;

/** J1 first run and preference defaults; J13 workspace and workbook upgrades. */
public class StartFlowTest {

	/**
	 * The six context marker ids the first start puts into the user marker sheet.
	 */
	private static final String[] CONTEXTS = { "context-atwork", "context-athome", "context-errands",
			"context-contact", "context-online", "context-read" };

	private static File workDir() {
		return new File(Core.getWorkspace().getWorkingDirectory());
	}

	@Test
	public void firstRunImportsGtdMarkersOpensSampleAndWritesVersion() throws Exception {
		String version = new String(Files.readAllBytes(new File(workDir(), ".version").toPath()),
				StandardCharsets.UTF_8);
		// The file holds exactly the version string, with nothing after it.
		assertEquals(OrgBoxWorkflow.APP_VERSION.toString(), version);

		IMarkerSheet userSheet = MindMapUI.getResourceManager().getUserMarkerSheet();
		String saved = new String(Files.readAllBytes(new File(workDir(), "markers/markerSheet.xml").toPath()),
				StandardCharsets.UTF_8);
		for (String id : CONTEXTS) {
			assertNotNull(userSheet.findMarker(id), id);
			assertTrue(saved.contains("id=\"" + id + "\""), id);
		}
		// Exactly six, so the group holds no marker beyond these.
		assertEquals(6, userSheet.findMarkerGroup("contextMarkers").getMarkers().size());

		File sample = new File(workDir(), "Sample.fenbevo");
		assertTrue(sample.isFile());
		assertEquals(new FileEditorInput(sample), Activator.getDefault().getWorkflow().getWelcomeWorkbook());
		// the window advisor opens it once the window is up
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Waits up to ten seconds for the editor, dispatching events and sleeping 20 ms whenever
		// none is pending.
		long end = System.currentTimeMillis() + 10000;
		while (page.findEditor(new FileEditorInput(sample)) == null && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		assertNotNull(page.findEditor(new FileEditorInput(sample)));

		// ZenlaLinPrefInitializer overrides the application's defaults
		IEclipsePreferences prefs = DefaultScope.INSTANCE.getNode("com.zenlalin.basic");
		// These are default-scope values, not values a user has set.
		assertTrue(prefs.getBoolean("restoreLastSession", false));
		assertFalse(prefs.getBoolean("checkUpdatesOnStartup", true));
		assertEquals(3, prefs.getInt("startupAction2", 0));
	}

	/** Records which updates updateWorkspace runs. */
	private static class Recorder extends UICompatibility {
		final List<String> runs = new ArrayList<String>();

		@Override
		protected void updateFromVersion_0_3() {
			runs.add("0.3");
		}

		@Override
		protected void updateFromVersion_1_2() {
			runs.add("1.2");
		}
	}

	/** an older version runs its updates; the 0.3 one saves the renamed context markers */
	@Test
	public void updateWorkspaceRunsTheUpdatesOfOlderVersions() throws Exception {
		File settings = new File(workDir(), ".settings");
		// The current content is kept so it can be put back, since assertUpdates writes over
		// .settings.
		byte[] kept = settings.exists() ? Files.readAllBytes(settings.toPath()) : null;
		try {
			// From 0.2.0 both steps run and from 1.2.0 only 1.2. From 1.5.100 no step runs but
			// .settings is still removed, and from 1.6.0 nothing runs and .settings stays.
			assertUpdates("0.2.0", true, "0.3", "1.2");
			assertUpdates("1.2.0", true, "1.2");
			assertUpdates("1.5.100", true);
			assertUpdates("1.6.0", false);

			// the 0.3 upgrade of the user's context markers reaches the saved user marker sheet
			IResourceManager rm = MindMapUI.getResourceManager();
			// The group and the marker get their old names back, so the 0.3 step has something to
			// rename in the saved sheet.
			rm.getUserMarkerSheet().findMarkerGroup("contextMarkers").setName("Context");
			rm.getUserMarkerSheet().findMarker("context-atwork").setName("At work");
			rm.saveUserMarkerSheet();
			new GTDCompatibility().updateWorkspace(Version.parseVersion("0.2.0"));
			String saved = new String(Files.readAllBytes(new File(workDir(), "markers/markerSheet.xml").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(saved.contains("name=\"Contexts\"") && saved.contains("name=\"@Work\""), saved);
		} finally {
			if (kept != null)
				Files.write(settings.toPath(), kept);
			else
				settings.delete();
		}
	}

	private static void assertUpdates(String version, boolean settingsDropped, String... runs) throws Exception {
		File settings = new File(workDir(), ".settings");
		// A one-byte .settings is written first, so that its removal can be seen.
		Files.write(settings.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		Recorder recorder = new Recorder();
		recorder.updateWorkspace(Version.parseVersion(version));
		// List.of with no arguments is an empty list, which is the case for versions that run no
		// step.
		assertEquals(List.of(runs), recorder.runs, version);
		assertEquals(settingsDropped, !settings.exists(), version);
	}

	@Test
	public void oldWorkbookGetsTheGtdContextNamesOnLoad() throws Exception {
		// A workbook with no version entry in its meta is renamed on load; one marked 1.6.0 keeps
		// "At work".
		IWorkbook old = load("");
		assertEquals("@Work", old.getMarkerSheet().findMarker("context-atwork").getName());
		assertEquals("Contexts", old.getMarkerSheet().findMarkerGroup("contextMarkers").getName());

		IWorkbook current = load("<meta><entry key=\"com.zenlalin.core.version\">1.6.0</entry></meta>");
		assertEquals("At work", current.getMarkerSheet().findMarker("context-atwork").getName());
	}

	/**
	 * Writes the workbook XML to a temporary file and deletes the file in finally once
	 * loadFromPath returns, so callers use the loaded workbook after its file is gone.
	 */
	private static IWorkbook load(String meta) throws Exception {
		File file = File.createTempFile("old", ".fenbevo");
		try {
			Files.write(file.toPath(), ("<workbook>" + meta
					+ "<marker-sheet><marker-group id=\"contextMarkers\" name=\"Context\">"
					+ "<marker id=\"context-atwork\" name=\"At work\"/></marker-group></marker-sheet>"
					+ "<sheet id=\"s\"><topic id=\"t\"><title>Old</title>"
					+ "<marker-ref marker-id=\"context-atwork\"/></topic></sheet></workbook>")
					.getBytes(StandardCharsets.UTF_8));
			return Core.getWorkbookBuilder().loadFromPath(file.getPath(), null);
		} finally {
			file.delete();
		}
	}
}
