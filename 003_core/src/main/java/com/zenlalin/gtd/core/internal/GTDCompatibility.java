/*
 * Upgrades GTD marker data and workspace files when the application moves on from an older
 * version. updateWorkspace first loads the GTD plugin's marker sheet and the user's marker sheet
 * into fields through init, then renames the user's context marker group, and only then defers to
 * the superclass. The 0.3 hooks copy the names and images of six context markers from the GTD
 * sheet into either one workbook's marker sheet or the user's sheet, using small updater objects.
 * The 1.2 hook moves an old .fenbevo directory into the current working directory and rewrites the
 * old path inside temp/.opened. The marker helpers read gtdSheet without a null check, so init
 * must run before any of them.
 */
package com.zenlalin.gtd.core.internal;

import com.zenlalin.gtd.core.GTDCore;
import com.zenlalin.ui.MOTResourceManager;
import com.zenlalin.ui.UICompatibility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;
import org.fenbevo.core.Core;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.internal.dom.MarkerGroupImpl;
import org.fenbevo.core.internal.dom.MarkerImpl;
import org.fenbevo.core.internal.dom.WorkbookUtilsImpl;
import org.fenbevo.core.marker.IMarkerResource;
import org.fenbevo.core.marker.IMarkerSheet;
import org.fenbevo.core.util.FileUtils;
import org.fenbevo.ui.mindmap.MindMapUI;

public class GTDCompatibility extends UICompatibility {

    /**
     * Marker sheet built from the GTD plugin, used as the source of names and images; set only by
     * init.
     */
    private IMarkerSheet gtdSheet;
    /**
     * The user's marker sheet from the mind map resource manager, which workspace-level updates
     * write into.
     */
    private IMarkerSheet userMarkerSheet;

    public GTDCompatibility() {
    }

    /**
     * init has to come first, because updateContextGroupName returns early while both sheets are
     * still null.
     */
    public void updateWorkspace(Version formerVersion) {
        init();

        updateContextGroupName();

        super.updateWorkspace(formerVersion);
    }

    /**
     * Per-workbook 0.3 update: refreshes both the image and the name of each context marker found
     * in the workbook's own marker sheet, then renames its context group.
     */
    protected void updateFromVersion_0_3(IWorkbook workbook) {
        super.updateFromVersion_0_3(workbook);
        updateContextMarkers(workbook, BOTH);
    }

    /**
     * Workspace 0.3 update: applies the same refresh to the user marker sheet and saves that sheet
     * so the changes persist.
     */
    protected void updateFromVersion_0_3() {
        super.updateFromVersion_0_3();
        updateContextMarkers(BOTH);
        MindMapUI.getResourceManager().saveUserMarkerSheet();
    }

    private void init() {
        this.gtdSheet = MOTResourceManager.INSTANCE
                .createPluginMarkerSheet(GTDCore.PLUGIN_ID);
        this.userMarkerSheet = MindMapUI.getResourceManager()
                .getUserMarkerSheet();
    }

    /**
     * A refId that is missing from either sheet is skipped by updateMarker rather than failing.
     */
    private void updateContextMarkers(IWorkbook workbook, IMarkerUpdater updater) {
        for (int i = 0; i < _CONTEXTS.length; i++) {
            updateWorkbookMarker(workbook, _CONTEXTS[i], updater);
        }
        updateContextGroupName(workbook);
    }

    private void updateContextMarkers(IMarkerUpdater updater) {
        for (int i = 0; i < _CONTEXTS.length; i++) {
            updateWorkspaceMarker(_CONTEXTS[i], updater);
        }
    }

    /**
     * Unlike the workspace version, this copies the GTD group name whatever the workbook group is
     * currently called; it returns early when either group or the GTD name is missing.
     */
    private void updateContextGroupName(IWorkbook workbook) {
        MarkerGroupImpl gtdGroup = (MarkerGroupImpl) this.gtdSheet
                .findMarkerGroup(_CONTEXT_MARKERS_ID);
        if (gtdGroup == null || gtdGroup.getName() == null)
            return;

        MarkerGroupImpl workbookGroup = (MarkerGroupImpl) workbook
                .getMarkerSheet().findMarkerGroup(_CONTEXT_MARKERS_ID);
        if (workbookGroup == null)
            return;
        workbookGroup.setName(gtdGroup.getName());
    }

    /**
     * Renames only a group still named "context" in any letter case. For example, "Context" is
     * replaced with the GTD sheet's group name, while a user-chosen name such as "Places" is kept.
     */
    private void updateContextGroupName() {
        if (this.gtdSheet == null || this.userMarkerSheet == null)
            return;

        MarkerGroupImpl gtdGroup = (MarkerGroupImpl) this.gtdSheet
                .findMarkerGroup(_CONTEXT_MARKERS_ID);
        if (gtdGroup == null || gtdGroup.getName() == null)
            return;

        MarkerGroupImpl userGroup = (MarkerGroupImpl) this.userMarkerSheet
                .findMarkerGroup(_CONTEXT_MARKERS_ID);
        if (userGroup == null)
            return;
        if ("context".equalsIgnoreCase(userGroup.getName())) {
            userGroup.setName(gtdGroup.getName());
        }
    }

    private void updateWorkbookMarker(IWorkbook workbook, String refId,
            IMarkerUpdater updater) {
        MarkerImpl src = (MarkerImpl) this.gtdSheet.findMarker(refId);
        MarkerImpl target = (MarkerImpl) workbook.getMarkerSheet()
                .findMarker(refId);
        updateMarker(target, src, updater);
    }

    private void updateWorkspaceMarker(String refId, IMarkerUpdater updater) {
        MarkerImpl src = (MarkerImpl) this.gtdSheet.findMarker(refId);
        MarkerImpl target = (MarkerImpl) this.userMarkerSheet.findMarker(refId);
        updateMarker(target, src, updater);
    }

    /**
     * Runs the updater only when both markers exist; the updater receives the source first, then
     * the target.
     */
    private static void updateMarker(MarkerImpl target, MarkerImpl src,
            IMarkerUpdater updater) {
        if (target != null && src != null) {
            updater.update(src, target);
        }
    }

    /**
     * Runs the inherited 1.2 steps before relocating the old working directory.
     */
    protected void updateFromVersion_1_2() {
        super.updateFromVersion_1_2();
        moveWorkingDirectory();
    }

    private static final IMarkerUpdater NAME = new MarkerNameUpdater();

    private static final IMarkerUpdater IMAGE = new MarkerImageUpdater();

    /**
     * Applies the image first, then the name, to the same pair of markers.
     */
    private static final IMarkerUpdater BOTH = new IMarkerUpdater() {
        public void update(MarkerImpl source, MarkerImpl target) {
            IMAGE.update(source, target);
            NAME.update(source, target);
        }
    };

    private static class MarkerNameUpdater implements IMarkerUpdater {

        public MarkerNameUpdater() {
        }

        /**
         * A null source name leaves the target's existing name unchanged.
         */
        public void update(MarkerImpl source, MarkerImpl target) {
            String name = source.getName();
            if (name != null) {
                target.setName(name);
            }
        }
    }

    private static class MarkerImageUpdater implements IMarkerUpdater {

        public MarkerImageUpdater() {
        }

        /**
         * Returns without changes when the target has no resource, when that resource offers no
         * output stream to write into, or when the source has no image resource.
         */
        public void update(MarkerImpl source, MarkerImpl target) {
            if (target.getResource() == null
                    || target.getResource().getOutputStream() == null)
                return;

            IMarkerResource srcRes = source.getResource();
            if (srcRes == null)
                return;

            WorkbookUtilsImpl.changeMarkerImage(srcRes.getPath(), srcRes
                    .getInputStream(), target);
        }

    }

    interface IMarkerUpdater {

        void update(MarkerImpl source, MarkerImpl target);

    }

    /**
     * Group id looked up in the GTD sheet, the user sheet and each workbook's sheet.
     */
    private static final String _CONTEXT_MARKERS_ID = "contextMarkers"; //$NON-NLS-1$

    /**
     * Marker ids refreshed by every context-marker update, in this order.
     */
    private static final String[] _CONTEXTS = new String[] {
            "context-atwork", "context-athome", "context-errands", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "context-contact", "context-online", "context-read" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    // Moves the old workspace's .fenbevo directory into the current working directory.
    private void moveWorkingDirectory() {
        // Old location is <install path>/workspace/.fenbevo.
        File oldDir = new File(new File(findOldWorkspacePath(), "workspace"), //$NON-NLS-1$
                ".fenbevo"); //$NON-NLS-1$

        String workingDir = Core.getWorkspace().getWorkingDirectory();

        if (!oldDir.exists()) {
            return;
        }
        // When both paths are the same directory, copying it onto itself and then deleting oldDir
        // would remove the working directory.
        if (workingDir.equals(oldDir.getAbsolutePath())) {
            return;
        }

        // oldDir is deleted only after the copy completes; an IOException skips the delete and is
        // logged.
        try {
            copyDirectory(oldDir, new File(workingDir));
            FileUtils.delete(oldDir);
        } catch (IOException e) {
            Core.getLogger().log(e);
        }

        // This is a separate try, so the rewrite of .opened is still attempted after a failed
        // copy.
        try {
            File openedFile = new File(new File(workingDir, "temp"), //$NON-NLS-1$
                    ".opened"); //$NON-NLS-1$
            updatePaths(openedFile, oldDir.getAbsolutePath(), workingDir);
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
    }

    /**
     * Reads the whole file, replaces every literal occurrence of the old directory path, and
     * writes the file back in the platform default charset. For example,
     * "/opt/app/workspace/.fenbevo/a.fenbevo" becomes "<workingDir>/a.fenbevo".
     */
    private void updatePaths(File openedFile, String oldDir, String workingDir)
            throws IOException {
        if (!openedFile.exists()) {
            return;
        }

        InputStream stream = new FileInputStream(openedFile);
        byte[] data = new byte[stream.available()];
        stream.read(data);
        String string = new String(data);
        string = string.replace(oldDir, workingDir);

        OutputStream output = new FileOutputStream(openedFile);
        output.write(string.getBytes());

        stream.close();
        output.close();
    }

    /**
     * Resolves the install location to a file URL where possible and keeps the raw URL when that
     * conversion throws. It returns the URL's path part, or the full external form when that part
     * is empty.
     */
    private static String findOldWorkspacePath() {
        URL oldLocation = Platform.getInstallLocation().getURL();
        try {
            oldLocation = FileLocator.toFileURL(oldLocation);
        } catch (IOException e) {
        }

        String filePath = oldLocation.getFile();
        if (filePath != null && !"".equals(filePath)) //$NON-NLS-1$
            return filePath;

        return oldLocation.toExternalForm();
    }

    /**
     * Recursive copy that creates each missing target directory with mkdir and overwrites files
     * that already exist at the target.
     */
    public void copyDirectory(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.exists()) {
                to.mkdir();
            }

            String[] children = from.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(from, children[i]), new File(to,
                        children[i]));
            }
        } else {

            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);

            // Copies in 1024-byte chunks until read returns no more bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
    }
}
