/*
 * Adds a UI step to the workspace upgrade: for a workspace at version 1.5.100 or older, the
 * .settings file in the working directory is deleted before the inherited upgrade steps run.
 */
package com.zenlalin.ui;

import com.zenlalin.core.Compatibility;

import java.io.File;

import org.osgi.framework.Version;
import org.fenbevo.core.Core;

public class UICompatibility extends Compatibility {

    private static final Version VERSION_1_5 = new Version(1, 5, 100);

    protected void updateFromVersion_1_2()
    {
	}

    @Override
    public void updateWorkspace(Version workspaceVersion) {
        // compareTo <= 0 includes 1.5.100 itself; for example, 1.5.0 and 1.5.100 delete the file,
        // while 1.5.101 does not.
        if (workspaceVersion.compareTo(VERSION_1_5) <= 0) {
            updateFromVersion_1_5();
        }
        super.updateWorkspace(workspaceVersion);
    }

    private void updateFromVersion_1_5()
    {
        File f = new File(Core.getWorkspace().getWorkingDirectory(), SETTINGS_FILE);
        // A missing file is skipped, so running the step again does nothing.
        if (f.exists()) {
            f.delete();
        }
    }


    private static final String SETTINGS_FILE = ".settings";

}
