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

import org.eclipse.ui.IEditorReference;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.junit.jupiter.api.Test;

import com.zenlalin.ui.WorkbookBackgroundServices;

/** J11: a service contributed to org.fenbevo.ui.workbookService (this plug-in's plugin.xml). */
public class BackgroundServicesTest {

	@Test
	public void contributedServiceRunsOnDemandAndOnTheOpenWorkbooks() throws Exception {
		List<IEditorReference> before = Arrays.asList(MindMapTabTest.page().getEditorReferences());
		File file = new File(Core.getWorkspace().getWorkingDirectory(), "ServiceTest.fenbevo");
		MindMapTabTest.saveWorkbook(file);
		try {
			IWorkbook workbook = MindMapTabTest.open(file).getWorkbook();
			WorkbookBackgroundServices services = WorkbookBackgroundServices.getInstance();
			TestWorkbookService.started = new CountDownLatch(1);
			TestWorkbookService.release = new CountDownLatch(1);

			assertNotNull(services.runService(TestWorkbookService.ID, workbook));
			assertTrue(TestWorkbookService.started.await(5, TimeUnit.SECONDS));
			assertTrue(services.isActive(TestWorkbookService.ID));
			TestWorkbookService.release.countDown();
			services.waitService(TestWorkbookService.ID);
			assertFalse(services.isActive(TestWorkbookService.ID));
			assertEquals(List.of(workbook), TestWorkbookService.manual);
			assertNull(services.runService("com.zenlalin.tests.none", workbook));

			// the periodic run reaches the workbook of the active editor
			for (int i = 0; i < 40 && !TestWorkbookService.auto.contains(workbook); i++)
				MindMapTabTest.spin(100);
			assertTrue(TestWorkbookService.auto.contains(workbook));
		} finally {
			MindMapTabTest.closeOpenedSince(before);
			file.delete();
		}
	}
}
