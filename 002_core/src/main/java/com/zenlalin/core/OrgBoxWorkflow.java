/*
 * Runs the application's startup sequence. It first checks the license, and failing dialogs can
 * end the process. It then registers a compatibility hook for workbook loads and saves and lets
 * that hook update the workspace from the version recorded in a .version file in the workspace
 * working directory. Whether this is a first run is decided by whether that file exists before it
 * is rewritten with the running bundle version. The dialog helpers share one static license
 * checker, and a topic-hooks flag is stored for callers.
 */
package com.zenlalin.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;
import org.fenbevo.core.Core;
import org.fenbevo.core.internal.dom.IWorkbookLoadSaveHook;

public class OrgBoxWorkflow implements IWorkflow {

    /**
     * Version of the bundle this class belongs to; start writes it into the .version file.
     */
    public static Version APP_VERSION = ZenlaLinCore.getDefault().getBundle().getVersion();
    private static LicenseChecker LICENSE_CHECKER = new LicenseFileChecker();
    /**
     * Null until isFirstRun first runs, then fixed for the life of this object, even after start
     * has written the version file.
     */
    private Boolean firstRun;
    private boolean _topicHooksEnabled = true;

    @Override
    public void start() {
        // Order matters: the workspace version is read before updateWorkspaceVersion overwrites
        // it, and isFirstRun caches its answer while the file may still be missing, or every run
        // would look like a later one.
        checkLicense();
        CompatibilityBase cb = getCompatibility();
        IWorkbookLoadSaveHook.INSTANCE.addHook(cb);
        cb.updateWorkspace(getWorkspaceVersion());
        isFirstRun();
        updateWorkspaceVersion();
    }

    private void updateWorkspaceVersion() {
        File file = getVersionFile();
        try {
            // Creates the working directory if absent; the parent is never null because the file
            // is built from that directory. Any existing content is replaced with the version
            // string, encoded in the platform default charset.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(APP_VERSION.toString().getBytes());
            fos.close();
        } catch (IOException e) {
            Core.getLogger().log(e);
        }
    }

    protected boolean isFirstRun() {
        // Caching means later calls still report a first run after start has created the file.
        if (firstRun == null) {
            firstRun = !getVersionFile().exists();
        }
        return firstRun;
    }

    private File getVersionFile() {
        File dir = new File(Core.getWorkspace().getWorkingDirectory());
        return new File(dir, ".version");
    }

    protected CompatibilityBase getCompatibility() {
        return new Compatibility();
    }

    /**
     * A failed check shows the licensing dialog. A false answer ends the process with status 0;
     * otherwise the check runs once more, and a second failure also exits.
     */
    private void checkLicense() {
        try {
            getLicenseChecker().checkLicense();
        } catch (LicenseException e) {
            boolean evaluation = mesFreemiumModel(e);
            if (!evaluation)
                System.exit(0);
            try {
                getLicenseChecker().checkLicense();
            } catch (LicenseException e2) {
                System.exit(0);
            }
        }

    }

    public static LicenseChecker getLicenseChecker() {
        return LICENSE_CHECKER;
    }

    @Override
    public Object getWelcomeWorkbook() {
        return null;
    }

    private static Version getWorkspaceVersion() {
        try {
            File dir = new File(Core.getWorkspace().getWorkingDirectory());
            File versionFile = new File(dir, ".version");
            Version version;
            if (versionFile.exists()) {
                FileInputStream fin = new FileInputStream(versionFile);
                // Reads the whole file into one buffer sized by available(); a file holding 1.2.3
                // parses to version 1.2.3.
                byte[] bytes = new byte[fin.available()];
                fin.read(bytes);
                fin.close();
                version = Version.parseVersion(new String(bytes));
            } else {
                // A missing file yields the empty version, and so does any read or parse error
                // below, after it is logged.
                version = Version.emptyVersion;
            }
            return version;
        } catch (Exception e) {
            Core.getLogger().log(e);
            return Version.emptyVersion;
        }
    }

    /**
     * Shows the checker's message followed by a fixed notice, with Close as the default button;
     * choosing Download opens the download address. Whichever button is pressed, the result is
     * false.
     */
    private boolean mesFreemiumModel(LicenseException e) {
        String m = e.getLocalizedMessage();
        String msg = PrefMessages.OrgBoxWorkflow_OldLicenseMessage;
        int i = new MessageDialog(Display.getDefault().getActiveShell(),
                PrefMessages.OrgBoxWorkflow_LicenseError, null, m + msg,
                MessageDialog.WARNING, new String[] {
                        PrefMessages.OrgBoxWorkflow_Download, PrefMessages.OrgBoxWorkflow_Close }, 1)
                .open();
        switch (i) {
            case 0:
                Program.launch(PrefMessages.OrgBoxWorkflow_DownloadUrl);
            default:
                break;
        }
        return false;
    }

    /**
     * When the checker reports evaluation, offers purchase or close; otherwise offers purchase,
     * evaluation or close. Purchase and evaluation open a web address and then ask for a key.
     */
    private void mesEvaluationModel(LicenseException e) {
        boolean evaluation = getLicenseChecker().isEvaluation();
        String m = e.getLocalizedMessage();
        String msg;
        int i;
        if (evaluation) {
            msg = PrefMessages.OrgBoxWorkflow_OldLicenseMessagePurchase;
            i = new MessageDialog(Display.getDefault().getActiveShell(),
                    m, null, m + msg, MessageDialog.WARNING, new String[] {
                            PrefMessages.OrgBoxWorkflow_Purchase,
                            PrefMessages.OrgBoxWorkflow_Close },
                    1).open();
            switch (i) {
                case 0:
                    Program.launch(PrefMessages.OrgBoxWorkflow_BuyUrl);
                    peakLicenseKey();
                default:
                    break;
            }
        } else {
            msg = PrefMessages.OrgBoxWorkflow_OldLicenseMessage2;
            i = new MessageDialog(Display.getDefault().getActiveShell(),
                    m, null, m + msg, MessageDialog.WARNING, new String[] {
                            PrefMessages.OrgBoxWorkflow_Purchase,
                            PrefMessages.OrgBoxWorkflow_Evaluation,
                            PrefMessages.OrgBoxWorkflow_Close }, 2).open();
            switch (i) {
                case 0:
                    Program.launch(PrefMessages.OrgBoxWorkflow_BuyUrl);
                    peakLicenseKey();
                    break;
                case 1:
                    Program.launch(PrefMessages.OrgBoxWorkflow_DownloadUrl);
                    peakLicenseKey();
                case 2:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On OK the entered key is stored and any storage error is shown; the full check then runs
     * again and may exit. The user then confirms the stored license text, and declining drops it.
     */
    private void peakLicenseKey() {
        LicenseInputDialog dialog = new LicenseInputDialog(Display.getDefault().getActiveShell());
        if (dialog.open() == Window.OK) {
            try {
                getLicenseChecker().setLicense(dialog.getValue());
            } catch (LicenseException e1) {
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                        PrefMessages.OrgBoxWorkflow_LicenseError, e1.getMessage());
            }
            checkLicense();
            boolean ok = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                    PrefMessages.OrgBoxWorkflow_License,
                    getLicenseChecker().dumpLicense());
            if (!ok)
                getLicenseChecker().dropLicense();
        }
    }

    /**
     * Only stored here; defaults to enabled.
     */
    public void setTopicHooksEnabled(boolean topicHooksEnabled) {
        this._topicHooksEnabled = topicHooksEnabled;
    }

    public boolean getTopicHooksEnabled() {
        return _topicHooksEnabled;
    }

}
