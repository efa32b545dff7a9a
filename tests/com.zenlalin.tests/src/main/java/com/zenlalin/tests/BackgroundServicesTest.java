/*
 * Drives the workbook background services through one contributed test service,
 * TestWorkbookService, whose static latches and lists let a test hold a run open, release it and
 * see which workbooks each kind of run received. The first test runs the service by hand on a
 * workbook opened through MindMapTabTest's helpers, then waits for the periodic run to reach that
 * open workbook. The second test holds a manual run so the service thread's next periodic run has
 * to wait, stops the services and checks that the thread still ends. Both tests share the
 * WorkbookBackgroundServices singleton, so the second restarts the services afterwards.
 */
package com.zenlalin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorReference;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.junit.jupiter.api.Test;

import com.zenlalin.ui.WorkbookBackgroundServices;

/** J11: a service contributed to org.fenbevo.ui.workbookService (this plug-in's plugin.xml). */
public class BackgroundServicesTest {

	@Test
	public void contributedServiceRunsOnDemandAndOnTheOpenWorkbooks() throws Exception {
		// Editors already open are recorded so the finally block closes only the ones this test
		// opened.
		List<IEditorReference> before = Arrays.asList(MindMapTabTest.page().getEditorReferences());
		File file = new File(Core.getWorkspace().getWorkingDirectory(), "ServiceTest.fenbevo");
		MindMapTabTest.saveWorkbook(file);
		try {
			IWorkbook workbook = MindMapTabTest.open(file).getWorkbook();
			WorkbookBackgroundServices services = WorkbookBackgroundServices.getInstance();
			// A CountDownLatch cannot be reset, so each test installs new ones; the test relies on
			// the service counting down started when its body begins and waiting on release before
			// it returns.
			TestWorkbookService.started = new CountDownLatch(1);
			TestWorkbookService.release = new CountDownLatch(1);

			// A known service id gives a job; the unknown id checked further down gives null
			// instead.
			assertNotNull(services.runService(TestWorkbookService.ID, workbook));
			assertTrue(TestWorkbookService.started.await(5, TimeUnit.SECONDS));
			// Between the await above and the release below, the run is known to be inside the
			// service, so it must still count as active.
			assertTrue(services.isActive(TestWorkbookService.ID));
			TestWorkbookService.release.countDown();
			// waitService blocks until the run has ended, which makes the isActive check after it
			// deterministic rather than timing-dependent.
			services.waitService(TestWorkbookService.ID);
			assertFalse(services.isActive(TestWorkbookService.ID));
			// Equality with a one-element list means no earlier manual run may have left a
			// workbook in manual; the second test removes its own workbook for that reason.
			assertEquals(List.of(workbook), TestWorkbookService.manual);
			assertNull(services.runService("com.zenlalin.tests.none", workbook));

			// the periodic run reaches the workbook of the active editor
			for (int i = 0; i < 40 && !TestWorkbookService.auto.contains(workbook); i++)
				MindMapTabTest.spin(100);
			// The loop above polls at most 40 times with 100 ms spins of the event loop, about 4
			// seconds, before this assertion decides.
			assertTrue(TestWorkbookService.auto.contains(workbook));
		} finally {
			// Runs even when an assertion fails: the opened editors close unsaved and the saved
			// file is deleted.
			MindMapTabTest.closeOpenedSince(before);
			file.delete();
		}
	}

	@Test
	public void stoppedServiceEndsItsThreadAlsoWhileItWaitsForItsRun() throws Exception {
		WorkbookBackgroundServices services = WorkbookBackgroundServices.getInstance();
		// An in-memory workbook that no editor shows, so it reaches the service only through the
		// manual run below.
		IWorkbook workbook = Core.getWorkbookBuilder().createWorkbook();
		// The service thread is found by its name; if several threads match, the last one seen
		// wins.
		Thread thread = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("ZenlaLin test service"))
				thread = t;
		TestWorkbookService.started = new CountDownLatch(1);
		TestWorkbookService.release = new CountDownLatch(1);
		try {
			// a manual run holds the service, so the thread's next periodic run waits for it
			Job held = services.runService(TestWorkbookService.ID, workbook);
			// Once this returns, the manual run holds the service, so any periodic run scheduled
			// now has to wait.
			assertTrue(TestWorkbookService.started.await(5, TimeUnit.SECONDS));
			Job periodic = null;
			// Up to 20 rounds of 300 ms, about 6 seconds, each rescanning every job (find(null)
			// matches all) for another job with the held job's name whose state is not NONE,
			// meaning it is waiting or running; periodic is reset each round so a job that already
			// finished is not kept.
			for (int i = 0; i < 20 && (periodic == null || periodic.getState() == Job.NONE); i++) {
				periodic = null;
				for (Job job : Job.getJobManager().find(null))
					if (job != held && job.getName().equals(held.getName()))
						periodic = job;
				MindMapTabTest.spin(300);
			}
			assertTrue(periodic != null && periodic.getState() != Job.NONE);
			// The order matters: the services are stopped while the periodic run still waits, and
			// only then is the held run released, so the test covers a thread that ends while
			// blocked.
			services.stopServices();
			TestWorkbookService.release.countDown();
			services.waitService(TestWorkbookService.ID);
			thread.join(3000);
			assertFalse(thread.isAlive());
		} finally {
			// Releasing again covers a failure before the earlier countDown, so the service is
			// never left blocked; counting down a latch already at zero does nothing.
			TestWorkbookService.release.countDown();
			// Restarts the services that stopServices ended, so later tests find them running.
			services.ensureServicesStarted();
			// Keeps manual clean for the exact-list check in the other test, whichever order the
			// tests run in.
			TestWorkbookService.manual.remove(workbook);
		}
	}
}
