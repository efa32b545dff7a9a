// Stand-in for the host's org.fenbevo.core: written from ZenlaLin's callers.
package org.fenbevo.core;

import java.io.File;
import java.util.UUID;

import org.fenbevo.core.internal.dom.MarkerSheetBuilder;
import org.fenbevo.core.internal.dom.WorkbookBuilderImpl;

public final class Core {

    public static final String TopicAdd = "topicAdd"; //$NON-NLS-1$
    public static final String TopicRemove = "topicRemove"; //$NON-NLS-1$
    public static final String TitleText = "titleText"; //$NON-NLS-1$
    public static final String MarkerRefAdd = "markerRefAdd"; //$NON-NLS-1$
    public static final String MarkerRefRemove = "markerRefRemove"; //$NON-NLS-1$
    public static final String TopicNotes = "topicNotes"; //$NON-NLS-1$
    public static final String TopicFolded = "topicFolded"; //$NON-NLS-1$
    public static final String PasswordChange = "passwordChange"; //$NON-NLS-1$
    public static final String WorkbookPreSaveOnce = "workbookPreSaveOnce"; //$NON-NLS-1$
    /** Fired when a workbook saved or loaded gets its first "workbookPreSaveOnce" listener: it is modified. */
    public static final String WorkbookModified = "workbookModified"; //$NON-NLS-1$

    private static final Workspace WORKSPACE = new Workspace();
    private static final Logger LOGGER = new Logger();
    private static final IdFactory ID_FACTORY = new IdFactory();
    private static final MarkerSheetBuilder MARKER_SHEET_BUILDER = new MarkerSheetBuilder();
    private static final WorkbookBuilderImpl WORKBOOK_BUILDER = new WorkbookBuilderImpl();

    public static Workspace getWorkspace() {
        return WORKSPACE;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static IdFactory getIdFactory() {
        return ID_FACTORY;
    }

    public static MarkerSheetBuilder getMarkerSheetBuilder() {
        return MARKER_SHEET_BUILDER;
    }

    public static WorkbookBuilderImpl getWorkbookBuilder() {
        return WORKBOOK_BUILDER;
    }

    public static final class Workspace {
        /** The folder of the system property org.fenbevo.workingDirectory, else ~/.fenbevo; made if missing. */
        public String getWorkingDirectory() {
            String dir = System.getProperty("org.fenbevo.workingDirectory", //$NON-NLS-1$
                    System.getProperty("user.home") + File.separator + ".fenbevo"); //$NON-NLS-1$ //$NON-NLS-2$
            File file = new File(dir);
            file.mkdirs();
            return file.getAbsolutePath();
        }
    }

    public static final class Logger {
        public void log(Throwable e) {
            e.printStackTrace();
        }
    }

    public static final class IdFactory {
        public String createId() {
            return UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
