/*
 * Defines what a perspective supplies to the editor: its predefined filters, drop and topic-add
 * handling, images, marker filtering, map display choice, id and its order among other helpers.
 */
package com.zenlalin.ui;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.marker.IMarker;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.part.IPart;

public interface IPerspectiveHelper {

	public FilterGroupDescriptor getPredefinedFilters();

	/** handles item(s) dropped onto the editor */
	public void handleDrop(EditDomain editDomain, List<IPart> sources);

	public int getOrder();

	public Image getImage(ImageType type);
	
	public void handleTopicAdd(ITopic topic);

	public boolean showAsMap();

	public String getId();

	public boolean shouldIgnoreMarker (IMarker marker);

	/**
	 * Drag state that selects which image getImage returns.
	 */
	public enum ImageType {
		Normal,
		DragStarted,
		DragOver
	}

}
