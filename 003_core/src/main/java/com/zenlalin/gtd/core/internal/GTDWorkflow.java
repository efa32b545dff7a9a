/*
 * Sets up the GTD task workflow. On a first run, start imports the GTD plugin's marker sheet into
 * the user marker sheet and saves it. The workflow hands out a GTDCompatibility for version
 * upgrades and supplies a sample workbook as the welcome document, preferring a language fragment
 * bundle's copy over the core bundle's. It also maps perspective ids to helper singletons that a
 * static block registers when the class loads.
 */
package com.zenlalin.gtd.core.internal;

import com.zenlalin.core.CompatibilityBase;
import com.zenlalin.gtd.core.GTDCore;
import com.zenlalin.gtd.core.internal.ui.InboxPerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.MindMappingPerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.ProjectsPerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.ReferencePerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.SomedayPerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.TodayPerspectiveHelper;
import com.zenlalin.gtd.core.internal.ui.WaitingForPerspectiveHelper;
import com.zenlalin.ui.IPerspectiveHelper;
import com.zenlalin.ui.MOTResourceManager;
import com.zenlalin.ui.TaskManagerWorkflowUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.osgi.framework.Bundle;
import org.fenbevo.core.Core;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.ui.internal.editor.FileEditorInput;
import org.fenbevo.ui.mindmap.IResourceManager;
import org.fenbevo.ui.mindmap.MindMapUI;

public class GTDWorkflow extends TaskManagerWorkflowUI {

    /**
     * Assigned by every constructor call, so it points at the most recently created instance; it
     * is null before any is made.
     */
    public static GTDWorkflow INSTANCE;

    public GTDWorkflow() {
        INSTANCE = this;
    }

    /**
     * The marker import runs only on a first run and only after the superclass start has finished.
     */
    public void start() {
        super.start();

        if (!isFirstRun())
            return;

        IResourceManager rm = MindMapUI.getResourceManager();
        IMarkerSheet ms = MOTResourceManager.INSTANCE
                .createPluginMarkerSheet(GTDCore.PLUGIN_ID);
        rm.getUserMarkerSheet().importFrom(ms);
        rm.saveUserMarkerSheet();
    }

    protected CompatibilityBase getCompatibility() {
        return new GTDCompatibility();
    }

    /**
     * Returns null except on a first run.
     */
    public Object getWelcomeWorkbook() {
        if (!isFirstRun())
            return null;

        return getSampleUnconditionally();
    }

    /**
     * Reduces a locale such as "de_CH" to "de" and looks for the bundle "<symbolic name>.nl_de".
     * It falls back to the core bundle when that bundle is absent or yields no sample.
     */
    public IEditorInput getSampleUnconditionally() {
        Bundle gtdCore = GTDCore.getDefault().getBundle();
        String locale = Platform.getNL();
        int p = locale.indexOf("_"); //$NON-NLS-1$
        if (p != -1) {
            locale = locale.substring(0, p);
        }
        String nlBundleName = gtdCore.getSymbolicName() + ".nl_" + locale; //$NON-NLS-1$
        Bundle nlBundle = Platform.getBundle(nlBundleName);
        IEditorInput input = null;
        if (nlBundle != null) {
            input = findSample(nlBundle);
            if (input != null)
                return input;
        }

        return findSample(gtdCore);
    }

    /**
     * Reuses an existing Sample file only when its size equals the bundled sample's byte count.
     * Otherwise it tries Sample1, Sample2 and so on, writing to the first name that does not
     * exist. For example, if Sample.fenbevo differs in size and Sample1.fenbevo is absent, it
     * writes Sample1.fenbevo. It logs any IOException and returns null.
     */
    private IEditorInput findSample(Bundle core) {
        try {
            URL entryURL = core.getEntry("res/Sample.fenbevo"); //$NON-NLS-1$
            byte[] buffer;
            try (InputStream stream = entryURL.openStream()) {
                buffer = stream.readAllBytes();
            }

            int sampleFileSize = buffer.length;

            String path = Core.getWorkspace().getWorkingDirectory();
            path += "/Sample.fenbevo"; //$NON-NLS-1$
            File f = new File(path);
            int index = 1;
            while (f.exists()) {
                if (sampleFileSize == f.length()) {
                    return new FileEditorInput(f);
                }

                path = Core.getWorkspace().getWorkingDirectory();
                path += "/Sample" + index + ".fenbevo"; //$NON-NLS-1$ //$NON-NLS-2$
                f = new File(path);
                index++;
            }
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(buffer);
            }
            return new FileEditorInput(f);
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
        return null;
    }

    /**
     * Shared by all instances and keyed by each helper's getId().
     */
    private static Map<String, IPerspectiveHelper> HELPERS = new HashMap<String, IPerspectiveHelper>();

    /**
     * Returns null for an id that has no registered helper.
     */
    public IPerspectiveHelper getPerspectiveHelper(String perspectiveId) {
        return HELPERS.get(perspectiveId);
    }

    private static void addHelper(IPerspectiveHelper helper) {
        HELPERS.put(helper.getId(), helper);
    }

    static {
        // Registration order matters only for duplicate ids, where a later helper replaces an
        // earlier one.
        addHelper(TodayPerspectiveHelper.INSTANCE);
        addHelper(ProjectsPerspectiveHelper.INSTANCE);
        addHelper(InboxPerspectiveHelper.INSTANCE);
        addHelper(WaitingForPerspectiveHelper.INSTANCE);
        addHelper(SomedayPerspectiveHelper.INSTANCE);
        addHelper(ReferencePerspectiveHelper.INSTANCE);
        addHelper(MindMappingPerspectiveHelper.INSTANCE);
    }

}
