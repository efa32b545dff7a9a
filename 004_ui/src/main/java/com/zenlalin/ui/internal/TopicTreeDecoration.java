/*
 * Supplies a decoration that paints nothing itself and only reports a fill color. The color is red
 * while the topic's task is incomplete and its due date has passed, and null otherwise. It is
 * looked up again from TaskManager on every getFillColor call, so no task state is kept here.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.core.DateKind;
import com.zenlalin.core.ITask;
import com.zenlalin.core.TaskManager;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.draw2d.decoration.AbstractShapeDecoration;

public class TopicTreeDecoration extends AbstractShapeDecoration {

	private ITopic topic;

	public TopicTreeDecoration(ITopic topic) {
		this.topic = topic;
	}

	@Override
	protected void paintFill(IFigure figure, Graphics graphics) {
		// nothing is painted here
	}

	@Override
	protected void paintOutline(IFigure figure, Graphics graphics) {
		// nothing is painted here
	}

	@Override
	public Color getFillColor() {
		ITask task = TaskManager.INSTANCE.getTaskForTopic(topic);
		if (task == null || task.isComplete())
			return null;
		Date dueDate = task.getDate(DateKind.Due);
		if (dueDate == null)
			return null;
		// after is strict, so at the exact due instant the topic does not yet turn red.
		Date now = Calendar.getInstance().getTime();
		if (now.after(dueDate)) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		} else {
			return null;
		}
	}

}
