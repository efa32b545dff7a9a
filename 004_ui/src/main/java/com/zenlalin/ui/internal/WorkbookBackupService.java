/*
 * Hooks workbook saving so that a backup copy is written when the workbook's metadata enables
 * backups, and older copies are thinned out. onSave builds a path from three parts: the backup
 * root, a per-workbook folder, and a folder named after the current minute. It then prunes the
 * existing backups and writes the workbook there with WorkbookSaver. The shared DateFormat both
 * names the new minute folders and parses the dates of existing ones, and the static methods read
 * and flip the enabling flag.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.CoreException;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.event.ICoreEventListener;
import org.fenbevo.core.event.ICoreEventSource2;
import org.fenbevo.core.internal.dom.IWorkbookLoadSaveHook;
import org.fenbevo.core.internal.dom.WorkbookImpl;
import org.fenbevo.core.internal.dom.WorkbookSaver;
import org.fenbevo.core.io.IInputSource;
import org.fenbevo.core.io.IOutputTarget;
import org.fenbevo.core.util.IXMLLoader;
import org.fenbevo.ui.internal.editor.WorkbookRef;
import org.fenbevo.ui.mindmap.MindMapUI;

public class WorkbookBackupService implements IWorkbookLoadSaveHook {

    public static final String BACKUP_FOLDER_KEY = "com.zenlalin.ui.backupFolder";

    /**
     * Minute resolution means all saves within the same minute map to one backup path, and only
     * the first of them is written.
     */
    private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm"); //$NON-NLS-1$

    /**
     * Set while this hook writes its own copy, so any onSave reached during that write returns at
     * once.
     */
    private boolean disableTriggering = false;
    private static final String ATTR_BACKUP = "com.zenlalin.property.backup"; //$NON-NLS-1$

    @Override
    public void onLoad(WorkbookImpl internalWorkbook, IInputSource source,
            IXMLLoader loader) {
    }

    @Override
    public void onSave(WorkbookImpl internalWorkbook, IOutputTarget target) {
        if (disableTriggering || !isBackupEnabled(internalWorkbook)) {
            return;
        }

        File file = calculateFile(internalWorkbook);
        if (file.exists())
            return;
        file.getParentFile().mkdirs();

        // The minute folder created just above already counts among the newest entries here.
        organizeBackups(internalWorkbook);

        try {
            disableTriggering = true;
            file.createNewFile();
            new WorkbookSaver(internalWorkbook, file.getAbsolutePath()).save();
        } catch (IOException e) {
            Core.getLogger().log(e);
        } catch (CoreException e) {
            Core.getLogger().log(e);
        } finally {
            disableTriggering = false;
        }
    }

    private void organizeBackups(IWorkbook workbook) {
        File[] backups = getSortedByDateBackups(workbook);

        // The five newest backups are always left untouched, and only older ones are thinned.
        if (backups.length <= 5)
            return;

        backups = Arrays.copyOfRange(backups, 5, backups.length);
        // keep only one backup per period, with longer periods for older backups
        backups = deleteNewerFiles(backups, Calendar.DAY_OF_YEAR, -1);
        backups = deleteNewerFiles(backups, Calendar.DAY_OF_YEAR, -2);
        backups = deleteNewerFiles(backups, Calendar.DAY_OF_YEAR, -3);
        backups = deleteNewerFiles(backups, Calendar.DAY_OF_YEAR, -5);
        backups = deleteNewerFiles(backups, Calendar.WEEK_OF_YEAR, -1);
        backups = deleteNewerFiles(backups, Calendar.WEEK_OF_YEAR, -2);

        backups = deleteNewerFiles(backups, Calendar.MONTH, -2);
        backups = deleteNewerFiles(backups, Calendar.MONTH, -4);
        backups = deleteNewerFiles(backups, Calendar.MONTH, -6);
        backups = deleteNewerFiles(backups, Calendar.YEAR, -1);
    }

    /**
     * Expects backups sorted newest first. Among files dated after now shifted by value units of
     * field, the first is kept on disk but dropped from the result, and the rest are deleted.
     * Files at or before the limit are returned for the next, wider pass.
     */
    private File[] deleteNewerFiles(File[] backups, int field, int value) {
        Calendar limit = Calendar.getInstance();
        limit.add(field, value);
        Date limitDate = limit.getTime();

        List<File> filtered = new ArrayList<File>();
        // the first (newest) file after the limit is kept on disk, the other newer ones are deleted
        boolean first = true;
        for (File file : backups) {
            if (getBackupDate(file).after(limitDate)) {
                if (first) {
                    first = false;
                } else {
                    deleteRecursively(file);
                }
            } else {
                filtered.add(file);
            }
        }

        return filtered.toArray(new File[filtered.size()]);

    }

    private File[] getSortedByDateBackups(IWorkbook workbook) {
        File workbookBackupDir = getWorkbookBackupDir(workbook);
        // Orders newest first by getBackupDate. Because a TreeSet drops entries that compare
        // equal, entries with the same date appear only once.
        TreeSet<File> sorted = new TreeSet<File>(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return getBackupDate(o2).compareTo(getBackupDate(o1));
            }
        });

        sorted.addAll(Arrays.asList(workbookBackupDir.listFiles()));

        return sorted.toArray(new File[sorted.size()]);
    }

    private void deleteRecursively(File file) {
        File[] subfiles = file.listFiles();
        if (subfiles != null) {
            for (File subfile : subfiles) {
                deleteRecursively(subfile);
            }
        }
        file.delete();
    }

    private File calculateFile(IWorkbook workbook) {
        File workbookBackupDir = getWorkbookBackupDir(workbook);
        File backupDirForDate = new File(workbookBackupDir,
                format.format(new Date()));

        return new File(backupDirForDate, getFilename(workbook));
    }

    private File getWorkbookBackupDir(IWorkbook workbook) {
        String filename = getFilename(workbook);
        String id = getId(workbook);

        return new File(getBackupDir(), filename
                + (id != null ? ("." + id) : ""));
    }

    private String getId(IWorkbook workbook) {
        return workbook.getSheets().isEmpty() ? null : workbook.getSheets()
                .get(0).getRootTopic().getId();
    }

    private String getFilename(IWorkbook workbook) {
        WorkbookRef ref = MindMapUI.getWorkbookRefManager()
                .findRef(workbook);

        String id;
        // An open editor's input name is preferred. Otherwise the root topic id is used, or a
        // freshly generated id when there are no sheets.
        if (ref != null) {
            Object key = ref.getKey();
            if (key instanceof IEditorInput) {
                return ((IEditorInput) key).getName();
            }
        }

        if ((id = getId(workbook)) == null) {
            id = Core.getIdFactory().createId();
        }
        return id;
    }

    private File getBackupDir() {
        String backupFolder = Activator.getDefault().getPreferenceStore()
                .getString(BACKUP_FOLDER_KEY);

        // An unset preference falls back to a .backups folder in the core workspace's working
        // directory.
        if (backupFolder == null || backupFolder.isEmpty()) {
            backupFolder = Core.getWorkspace().getWorkingDirectory()
                    + "/.backups";
        }

        return new File(backupFolder);
    }

    private Date getBackupDate(File file) {
        try {
            // Names written by calculateFile parse back to their minute, and any other name falls
            // back to the file's last-modified time.
            return format.parse(file.getName());
        } catch (ParseException e) {
            return new Date(file.lastModified());
        }
    }

    public static boolean isBackupEnabled(IWorkbook workbook) {
        String meta = workbook.getMeta().getValue(ATTR_BACKUP);
        // Missing or empty metadata means disabled; otherwise only a case-insensitive "true"
        // enables backups.
        if (meta == null || meta.isEmpty())
            return false;
        return Boolean.parseBoolean(meta);
    }

    /**
     * Flips the stored flag and returns the value it had before the flip.
     */
    public static boolean triggerBackupEnabled(IWorkbook workbook) {
        boolean currentSetting = isBackupEnabled(workbook);
        workbook.getMeta().setValue(ATTR_BACKUP,
                Boolean.toString(!currentSetting));
        setDirty(workbook);
        return currentSetting;
    }

    private static void setDirty(final IWorkbook workbook) {
        if (workbook instanceof ICoreEventSource2) {
            // syncExec registers the one-time listener on the UI thread and blocks the caller
            // until it is done.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    ((ICoreEventSource2) workbook).registerOnceCoreEventListener(
                            "workbookPreSaveOnce", ICoreEventListener.NULL); //$NON-NLS-1$
                }
            });
        }
    }

}
