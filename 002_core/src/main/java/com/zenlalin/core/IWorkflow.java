package com.zenlalin.core;

/**
 * The workflow contributed to the extension point
 * <code>com.zenlalin.core.workflow</code>; started once when the UI starts.
 */
public interface IWorkflow {

    void start();

    /** @return the editor input to open after the window opens, or null */
    Object getWelcomeWorkbook();

}
