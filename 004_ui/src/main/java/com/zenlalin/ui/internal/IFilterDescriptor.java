/*
 * Declares a contract for building a JFace ViewerFilter and for saving or restoring its settings
 * through XML DOM nodes, keyed by an id.
 */
package com.zenlalin.ui.internal;

import java.io.IOException;

import org.eclipse.jface.viewers.ViewerFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface IFilterDescriptor {

	ViewerFilter createFilter();

	void load(Node node) throws IOException;

	void save(Node node, Document doc) throws IOException;

	String getId();

}
