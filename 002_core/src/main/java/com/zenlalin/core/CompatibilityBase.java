package com.zenlalin.core;

import org.osgi.framework.Version;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.IWorkbookLoadSaveHook;
import org.fenbevo.core.internal.dom.WorkbookImpl;
import org.fenbevo.core.io.IInputSource;
import org.fenbevo.core.io.IOutputTarget;
import org.fenbevo.core.util.IXMLLoader;

/**
 * Brings a working directory and the workbooks written by an older version
 * up to date. Added as a workbook load/save hook: a loaded workbook last
 * saved by an older version is updated, a saved one records the version.
 */
public abstract class CompatibilityBase implements IWorkbookLoadSaveHook {

    public static final String META_VERSION = "com.zenlalin.core.version"; //$NON-NLS-1$

    // first versions after the ones that need an update
    private static final Version VERSION_0_4 = new Version(0, 4, 0);

    private static final Version VERSION_1_3 = new Version(1, 3, 0);

    public void updateWorkspace(Version workspaceVersion) {
        if (workspaceVersion.compareTo(VERSION_0_4) < 0) {
            updateFromVersion_0_3();
        }
        if (workspaceVersion.compareTo(VERSION_1_3) < 0) {
            updateFromVersion_1_2();
        }
    }

    protected abstract void updateFromVersion_0_3();

    protected abstract void updateFromVersion_1_2();

    protected abstract void updateFromVersion_0_3(IWorkbook workbook);

    @Override
    public void onLoad(WorkbookImpl workbook, IInputSource source,
            IXMLLoader loader) {
        Version version = Version.emptyVersion;
        String value = workbook.getMeta().getValue(META_VERSION);
        if (value != null && value.length() > 0) {
            try {
                version = Version.parseVersion(value);
            } catch (IllegalArgumentException e) {
                // an unreadable version is taken as an old one
            }
        }
        if (version.compareTo(VERSION_0_4) < 0) {
            updateFromVersion_0_3(workbook);
        }
    }

    @Override
    public void onSave(WorkbookImpl workbook, IOutputTarget target) {
        workbook.getMeta().setValue(META_VERSION,
                OrgBoxWorkflow.APP_VERSION.toString());
    }

}
