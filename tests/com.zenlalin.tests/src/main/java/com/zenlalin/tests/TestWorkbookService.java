/*
 * Background service for tests. An automatic run only records the workbook in auto, which holds it
 * weakly so it can be collected. Any other run records it in manual, counts down started and waits
 * up to ten seconds on release. Tests swap in new latches to synchronize with a run; both are
 * volatile so the job thread sees the swap, and their default count of zero lets such a run return
 * at once.
 */
package com.zenlalin.tests;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.IWorkbook;

import com.zenlalin.ui.IWorkbookBackgroundService;

/** Contributed in plugin.xml: records the workbooks it processes; a manual run waits for the test. */
public class TestWorkbookService implements IWorkbookBackgroundService {

	static final String ID = "com.zenlalin.tests.service";

	static final List<IWorkbook> manual = Collections.synchronizedList(new java.util.ArrayList<IWorkbook>());

	static final Set<IWorkbook> auto = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<IWorkbook, Boolean>()));

	static volatile CountDownLatch started = new CountDownLatch(0);

	static volatile CountDownLatch release = new CountDownLatch(0);

	public String getId() {
		return ID;
	}

	public int getDuration() {
		return 1000;
	}

	public String getJobName() {
		return "ZenlaLin test service";
	}

	public void process(IWorkbook workbook, RunType runType, IProgressMonitor monitor) {
		if (runType == RunType.Auto) {
			auto.add(workbook);
			return;
		}
		manual.add(workbook);
		started.countDown();
		try {
			release.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}
}
