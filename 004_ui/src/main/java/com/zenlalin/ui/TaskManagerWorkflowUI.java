/*
 * A workflow subclass of OrgBoxWorkflow whose getPerspectiveHelper returns null for any
 * perspective id, so callers must handle a missing helper.
 */
package com.zenlalin.ui;

import com.zenlalin.core.OrgBoxWorkflow;

public class TaskManagerWorkflowUI extends OrgBoxWorkflow {

	
	
	public TaskManagerWorkflowUI()
	{
		super();
	}
	
	public IPerspectiveHelper getPerspectiveHelper(String perspectiveId) {
		return null;
	}

}
