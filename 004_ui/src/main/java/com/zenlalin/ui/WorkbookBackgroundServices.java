/*
 * Runs workbook background services that are read once from the
 * "workbookService"/"workbookBackgroundService" extensions. ensureServicesStarted gives each
 * service a low-priority thread that repeatedly sleeps for the service's duration and then runs a
 * job over the workbooks of the active graphical editor. runService starts a one-off manual job
 * over a single workbook. All jobs share the synchronized weak map _activeJobs from job to service
 * id, which waitService and isActive read through snapshots. A job registers there only when no
 * other job of its service is registered, and unregisters when it finishes.
 */
package com.zenlalin.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.fenbevo.core.Core;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.gef.ui.editor.GraphicalEditor;
import org.fenbevo.gef.ui.editor.IGraphicalEditorPage;
import org.fenbevo.ui.tools.MindMapUIExtension;

import com.zenlalin.ui.IWorkbookBackgroundService.RunType;

/**
 * A manager for background tasks.
 * 
 * @see IWorkbookBackgroundService
 */
public final class WorkbookBackgroundServices {

    public static WorkbookBackgroundServices getInstance() {
        return INSTANCE;
    }

    /**
     * Fixed at construction; index i of this array matches index i of _threads.
     */
    private IWorkbookBackgroundService[] _services;

    /**
     * Null means not started; ensureServicesStarted creates the array and stopServices resets it.
     */
    private Thread[] _threads;

    /**
     * Weak keys let unreferenced jobs drop out; compound check-and-put steps lock on this map
     * itself.
     */
    private final Map<Job, String> _activeJobs;

    /**
     * Created eagerly, so the extensions are read when the class is first loaded.
     */
    private static WorkbookBackgroundServices INSTANCE = new WorkbookBackgroundServices();

    public WorkbookBackgroundServices() {
        this._services = readWorkbookServices();
        this._threads = null;
        this._activeJobs = Collections.synchronizedMap(new WeakHashMap<Job, String>());
    }

    /**
     * Returns null when no service has this id; the first match wins. The job is scheduled at once
     * but still waits inside run for any active job of the same service.
     */
    public Job runService(String serviceId, IWorkbook workbook) {
        for (int i = 0; i < _services.length; i++) {
            if (serviceId.equals(_services[i].getId())) {
                Job job = new SingleServiceJob(_services[i],
                        Collections.singleton(workbook),
                        RunType.Manual);
                job.setPriority(Job.LONG);
                job.schedule();
                return job;
            }
        }
        return null;
    }

    /**
     * Returns early once started, including when there are no services, since the array is then
     * empty rather than null.
     */
    public void ensureServicesStarted() {
        if (_threads != null)
            return;

        _threads = new Thread[_services.length];
        for (int i = 0; i < _threads.length; i++) {
            _threads[i] = new Thread(new BackgroundThread(_services[i]),
                    _services[i].getJobName());
            _threads[i].setPriority(Thread.MIN_PRIORITY);
            _threads[i].start();
        }
    }

    /**
     * Interrupting ends the sleep loop of each BackgroundThread; the threads are not joined, so a
     * running job may still finish afterwards.
     */
    public void stopServices() {
        if (_threads != null) {
            for (int i = 0; i < _threads.length; i++) {
                _threads[i].interrupt();
            }
        }
        _threads = null;
    }

    private static IWorkbookBackgroundService[] readWorkbookServices() {
        Collection<IWorkbookBackgroundService> services =
                MindMapUIExtension.readExtensions("workbookService", //$NON-NLS-1$
                        "workbookBackgroundService"); //$NON-NLS-1$
        return services
                .toArray(new IWorkbookBackgroundService[services.size()]);
    }

    /**
     * Works on a snapshot; a registered job whose state is Job.NONE does not count as active.
     */
    public boolean isActive(String serviceId) {
        for (Map.Entry<Job, String> entry : activeJobs().entrySet()) {
            if (serviceId.equals(entry.getValue())) {
                if (entry.getKey().getState() != Job.NONE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A copy of the active jobs, safe to iterate while worker threads add and remove jobs. */
    private Map<Job, String> activeJobs() {
        synchronized (_activeJobs) {
            return new HashMap<Job, String>(_activeJobs);
        }
    }

    /**
     * The workbench is queried inside syncExec on the display thread, and the editor is handed out
     * through a one-element array. One entry is added per page, so a workbook with several sheet
     * pages appears several times.
     */
    private static Collection<IWorkbook> getOpenedWorkbooks() {
        final GraphicalEditor[] editor = new GraphicalEditor[1];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                IEditorPart ed = window == null ? null : window.getActivePage()
                        .getActiveEditor();
                editor[0] = ed instanceof GraphicalEditor ? (GraphicalEditor) ed
                        : null;
            }
        });
        if (editor[0] == null)
            return Collections.emptyList();

        Collection<IWorkbook> workbooks = new ArrayList<IWorkbook>();
        IGraphicalEditorPage[] pages = editor[0].getPages();
        for (IGraphicalEditorPage p : pages) {
            ISheet sheet = p.getAdapter(ISheet.class);
            workbooks.add(sheet.getParent());
        }
        return workbooks;
    }

    /**
     * Blocks until no job of the given service is active any more.
     */
    public void waitService(String serviceId) {
        while (!findJobAndWait(serviceId));
    }

    /**
     * Returns true only when the snapshot has no job of the service. After joining one, it removes
     * it and returns false, so waitService takes a fresh snapshot.
     */
    private boolean findJobAndWait(String serviceId) {
        for (Map.Entry<Job, String> entry : activeJobs().entrySet()) {
            if (serviceId.equals(entry.getValue())) {
                try {
                    entry.getKey().join();
                    _activeJobs.remove(entry.getKey());
                    return false;
                } catch (InterruptedException e) {
                    Core.getLogger().log(e);
                    return false;
                }
            }
        }
        return true;
    }

    private class BackgroundThread implements Runnable {

        private final IWorkbookBackgroundService _service;

        BackgroundThread(IWorkbookBackgroundService service) {
            this._service = service;
        }

        public void run() {
            while (true) {
                try {
                    // Sleeping comes first, so the first automatic run happens one duration after
                    // the thread starts.
                    Thread.sleep(_service.getDuration());
                } catch (InterruptedException e) {
                    break;
                }
                // Each cycle blocks until its job ends, so the next sleep starts only after the
                // job has finished.
                runSingleJob();
            }
        }

        private void runSingleJob() {
            Job job = new SingleServiceJob(_service,
                    WorkbookBackgroundServices.getOpenedWorkbooks(),
                    RunType.Auto);
            job.setPriority(Job.LONG);
            job.schedule();
            try {
                job.join();
            } catch (InterruptedException e) {
                Core.getLogger().log(e);
                // keep the stop request for the loop in run()
                Thread.currentThread().interrupt();
            }
        }

    }

    private class SingleServiceJob extends Job {

        protected final IWorkbookBackgroundService _service;

        protected final Iterable<IWorkbook> _workbooks;

        protected final RunType _type;

        SingleServiceJob(IWorkbookBackgroundService service,
                Iterable<IWorkbook> workbooks, RunType type) {
            super(service.getJobName());
            this._service = service;
            this._workbooks = workbooks;
            this._type = type;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {

            // wait and register in one step, so two jobs of a service never run at once
            while (true) {
                waitService(_service.getId());
                synchronized (_activeJobs) {
                    // The service id is looked up among the map values, because each entry maps a
                    // job to its service id.
                    if (!_activeJobs.containsValue(_service.getId())) {
                        _activeJobs.put(this, _service.getId());
                        break;
                    }
                }
            }
            try {
                for (IWorkbook workbook : _workbooks) {
                    _service.process(workbook, _type, monitor);
                }
            } finally {
                // Unregistering in finally lets waiting jobs proceed even when process throws.
                _activeJobs.remove(this);
            }
            IStatus status = new Status(Status.OK, Activator.PLUGIN_ID,
                    Status.OK, "", null); //$NON-NLS-1$
            done(status);
            return status;
        }
    }
}
