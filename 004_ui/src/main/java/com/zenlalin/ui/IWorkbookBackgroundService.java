/*
 * Contract for a named job that processes a workbook in the background, either automatically or on
 * request, and reports progress.
 */
package com.zenlalin.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.fenbevo.core.IWorkbook;

public interface IWorkbookBackgroundService
{
	public String getId();

	public int getDuration();

	public void process(IWorkbook workbook, RunType runType, IProgressMonitor monitor);

	public static enum RunType {
		Auto,
		Manual
	}

	public String getJobName();
}
