/*
 * Declares a separator that exposes display text and an array of model children.
 */
package com.zenlalin.ui.internal;

public interface ISeparator {

	String getText();

	Object[] getModelChildren();

}
