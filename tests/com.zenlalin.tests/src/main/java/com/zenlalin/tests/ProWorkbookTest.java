/*
 * Tests the Pro workbook actions on a real editor, which each test opens from a workbook saved to
 * the workspace working directory. In the free tier, the backup and password toolbar actions only
 * show a Pro warning. WorkbookBackupService and WorkbookEncryptionAction are then driven directly,
 * to check the backup flag, dated copies, pruning and the password dialog. answer() polls for a
 * dialog on a display timer, so it must be called before the call that opens a modal dialog, whose
 * event loop then runs the timer. Teardown closes only the editors opened since setup and deletes
 * the file and its backup folder.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.WorkbookImpl;
import org.fenbevo.ui.internal.editor.MindMapEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zenlalin.ui.WorkbookEncryptionAction;
import com.zenlalin.ui.internal.WorkbookBackupService;

/** J9, J10: the Pro actions in the free tier; backups and password tried from behind the licence gate. */
public class ProWorkbookTest {

	/**
	 * The name of each backup folder, to the minute, so two copies made in the same minute share a
	 * folder.
	 */
	private static final SimpleDateFormat DATED = new SimpleDateFormat("yyyy-MM-dd HH-mm");

	private File file;

	private MindMapEditor editor;

	private IWorkbook workbook;

	private File backups;

	/**
	 * The editors open before setup, so that teardown closes only the ones this test opened.
	 */
	private List<IEditorReference> before;

	@BeforeEach
	public void openWorkbook() throws Exception {
		before = Arrays.asList(MindMapTabTest.page().getEditorReferences());
		file = new File(Core.getWorkspace().getWorkingDirectory(), "ProTest.fenbevo");
		MindMapTabTest.saveWorkbook(file);
		editor = MindMapTabTest.open(file);
		workbook = editor.getWorkbook();
		// Backups go under .backups in a folder named after the file name and the root topic's id.
		backups = new File(Core.getWorkspace().getWorkingDirectory(), ".backups/ProTest.fenbevo."
				+ workbook.getPrimarySheet().getRootTopic().getId());
	}

	@AfterEach
	public void close() {
		MindMapTabTest.closeOpenedSince(before);
		file.delete();
		delete(backups);
	}

	/**
	 * Deletes depth-first. listFiles returns null for a plain file or a missing path, which ends
	 * the recursion there.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Answers the dialog titled so once it shows; returns the titles seen. */
	static List<String> answer(final String title, final Consumer<Shell> answer) {
		final List<String> seen = new java.util.ArrayList<String>();
		final Display display = Display.getCurrent();
		// Polls every 100 ms for up to 50 tries, about five seconds. The first visible shell with
		// exactly this title is answered once, then polling stops; if none shows, the list stays
		// empty.
		display.timerExec(100, new Runnable() {
			private int tries;

			public void run() {
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						seen.add(title);
						answer.accept(shell);
						return;
					}
				if (++tries < 50)
					display.timerExec(100, this);
			}
		});
		// The list is filled later on the UI thread, so read it only after the call that opens the
		// dialog returns.
		return seen;
	}

	/**
	 * Returns the first Text found in depth-first order, or null.
	 */
	private static Text findText(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text)
				return (Text) child;
			if (child instanceof Composite && findText((Composite) child) != null)
				return findText((Composite) child);
		}
		return null;
	}

	@Test
	public void freeTierActionsWarnAndNoBackupHookIsInstalled() throws Exception {
		for (String id : new String[] { "com.zenlalin.ui.workbookBackup", "com.zenlalin.ui.workbookPassword" }) {
			IAction action = ((ActionContributionItem) editor.getEditorSite().getActionBars()
					.getToolBarManager().find(id)).getAction();
			assertTrue(action.getText().endsWith("[Pro]"), action.getText());
			// Set up before run, which blocks in the warning dialog until Shell::close dismisses
			// it.
			List<String> warned = answer("ZenlaLin Pro", Shell::close);
			action.run();
			assertEquals(List.of("ZenlaLin Pro"), warned, id + " warns");
		}
		assertFalse(WorkbookBackupService.isBackupEnabled(workbook));
		assertNull(workbook.getPassword());

		// even a workbook with backups switched on gets none: the save hook is not installed
		WorkbookBackupService.triggerBackupEnabled(workbook);
		// Saved with a null progress monitor, through the editor's normal save path.
		editor.doSave(null);
		assertFalse(backups.exists());
	}

	@Test
	public void backupToggleAndSaveHookBehindTheGate() throws Exception {
		// Calling onSave directly skips the save hook, which the free tier does not install.
		WorkbookBackupService service = new WorkbookBackupService();
		service.onSave((WorkbookImpl) workbook, null);
		assertFalse(backups.exists(), "no copy while backups are off");

		// triggerBackupEnabled flips the flag and returns the old value: false when backups are
		// turned on, true when they are turned off again.
		assertFalse(WorkbookBackupService.triggerBackupEnabled(workbook));
		assertTrue(WorkbookBackupService.isBackupEnabled(workbook));
		assertTrue(editor.isDirty(), "the flag is a change to save");

		// The minute is taken before the save, so the check below can tell whether a second save
		// falls in the same minute.
		String minute = DATED.format(new Date());
		service.onSave((WorkbookImpl) workbook, null);
		String[] dated = backups.list();
		assertEquals(1, dated.length);
		// Each copy lives at the backup folder, then the dated folder, then the file name.
		File copy = new File(new File(backups, dated[0]), "ProTest.fenbevo");
		assertTrue(copy.isFile(), "<folder>/<file>.<root id>/<date>/<file>");
		assertEquals("Home", Core.getWorkbookBuilder().loadFromPath(copy.getPath(), null)
				.getPrimarySheet().getRootTopic().getTitleText());
		long written = copy.lastModified();
		service.onSave((WorkbookImpl) workbook, null);
		// A second copy is checked only while the clock is still in the same minute; after the
		// minute turns, a new dated folder is allowed and not checked.
		if (minute.equals(DATED.format(new Date()))) {
			assertEquals(1, backups.list().length, "one copy per minute");
			assertEquals(written, copy.lastModified());
		}

		assertTrue(WorkbookBackupService.triggerBackupEnabled(workbook));
		assertFalse(WorkbookBackupService.isBackupEnabled(workbook));
	}

	@Test
	public void pruningKeepsTheNewestFiveAndOnePerPeriod() throws Exception {
		WorkbookBackupService.triggerBackupEnabled(workbook);
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		// Ten copies at these ages. The newest five are 2, 3, 4, 5 and 10 minutes. The 20-minute
		// copy shares a day period with the 10-minute one, and 40 hours shares a two-day period
		// with 30 hours. The 400- and 500-day copies are over a year old and are kept.
		long[] ages = { 2 * minute, 3 * minute, 4 * minute, 5 * minute, 10 * minute, 20 * minute, 30 * hour,
				40 * hour, 400 * day, 500 * day };
		Set<String> made = new HashSet<String>();
		for (long age : ages) {
			String name = DATED.format(new Date(System.currentTimeMillis() - age));
			File copy = new File(new File(backups, name), "ProTest.fenbevo");
			copy.getParentFile().mkdirs();
			copy.createNewFile();
			made.add(name);
		}
		// The names of the two copies that pruning is expected to remove, worked out from the same
		// ages.
		String thinnedDay = DATED.format(new Date(System.currentTimeMillis() - 20 * minute));
		String thinnedTwoDays = DATED.format(new Date(System.currentTimeMillis() - 40 * hour));

		new WorkbookBackupService().onSave((WorkbookImpl) workbook, null);

		Set<String> left = new HashSet<String>(Arrays.asList(backups.list()));
		made.remove(thinnedDay);
		made.remove(thinnedTwoDays);
		assertTrue(left.containsAll(made), left.toString());
		// Eight copies expected to remain, plus the copy this save writes, makes nine.
		assertEquals(made.size() + 1, left.size(), "the new copy, the newest five, one a period, all over a year");
	}

	@Test
	public void passwordActionBehindTheGateOpensTheDialog() {
		// Calls the workbook-level run directly, without the action's own run and its licence
		// check.
		class Behind extends WorkbookEncryptionAction {
			void runBehindTheGate(IWorkbook workbook) {
				run(workbook);
			}
		}
		Behind delegate = new Behind();
		Action action = new Action("Set Password") {
		};
		// setActiveEditor sets the label from the workbook's password: "Set Password" before one
		// exists and "Change Password" after.
		delegate.setActiveEditor(action, editor);
		assertTrue(action.getText().startsWith("Set Password"), action.getText());

		// Types into the first Text of the dialog and fires its default button's Selection, as a
		// click would.
		List<String> asked = answer("Password", shell -> {
			findText(shell).setText("secret");
			shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		delegate.runBehindTheGate(workbook);
		assertEquals(List.of("Password"), asked);
		assertEquals("secret", workbook.getPassword());

		delegate.setActiveEditor(action, editor);
		assertTrue(action.getText().startsWith("Change Password"), action.getText());
	}
}
