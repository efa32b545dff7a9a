// Stand-in for the host's org.fenbevo.cathy: written from ZenlaLin's callers.
package org.fenbevo.cathy.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.fenbevo.ui.internal.InternalMindMapUI;

/** Creates the display and runs the workbench; the window advisor comes from the UI factory. */
public class CathyApplication implements IApplication {

    private static final String MIND_MAPPING = "org.fenbevo.ui.perspective.mindmapping"; //$NON-NLS-1$

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new CathyWorkbenchAdvisor());
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed())
                    workbench.close();
            }
        });
    }

    private static class CathyWorkbenchAdvisor extends WorkbenchAdvisor {

        public void initialize(IWorkbenchConfigurer configurer) {
            super.initialize(configurer);
            configurer.setSaveAndRestore(Platform.getPreferencesService().getBoolean(
                    CathyPlugin.getDefault().getBundle().getSymbolicName(),
                    CathyPlugin.RESTORE_LAST_SESSION, false, null));
        }

        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return InternalMindMapUI.getDefault().getFactory().createWorkbenchWindowAdvisor(configurer);
        }

        /** The product's default perspective (org.eclipse.ui/defaultPerspectiveId). */
        public String getInitialWindowPerspectiveId() {
            String id = PlatformUI.getPreferenceStore().getString(
                    IWorkbenchPreferenceConstants.DEFAULT_PERSPECTIVE_ID);
            return id == null || id.length() == 0 ? MIND_MAPPING : id;
        }
    }
}
