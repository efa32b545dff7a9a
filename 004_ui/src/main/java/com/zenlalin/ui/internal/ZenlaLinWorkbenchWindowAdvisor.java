/*
 * Customizes each workbench window on top of the inherited advisor. Before the window opens it
 * sets the title. After it opens, it attaches the shared perspective-state persister and queues
 * the welcome workbook to open in the mind map editor. Work that touches the window is posted with
 * asyncExec, so it runs on the display thread after the current opening work finishes.
 */
package com.zenlalin.ui.internal;

import com.zenlalin.ui.Activator;

import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.fenbevo.cathy.internal.CathyWorkbenchWindowAdvisor;
import org.fenbevo.ui.internal.editor.WorkbookEditorInput;

@SuppressWarnings("restriction")
public class ZenlaLinWorkbenchWindowAdvisor extends
        CathyWorkbenchWindowAdvisor {

    public ZenlaLinWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowOpen()
     */
    @Override
    public void preWindowOpen() {
        super.preWindowOpen();
        // This runs after the superclass call, so this title replaces any title the inherited
        // advisor set.
        getWindowConfigurer().setTitle("ZenlaLin"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.application.WorkbenchWindowAdvisor#postWindowOpen()
     */
    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
        final IWorkbenchWindow window = getWindowConfigurer().getWindow();
        final PerspectiveStatePersister persister = PerspectiveStatePersister
                .getInstance();
        // Listening starts later on the display thread, once opening completes, while the
        // perspective listener below is registered immediately.
        window.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                persister.startListening(window);
            }
        });
        window.addPerspectiveListener(persister);
        openSampleIfNeeded();
    }

    private void openSampleIfNeeded() {
        final IWorkbenchWindow window = getWindowConfigurer().getWindow();
        window.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                final IEditorInput input = (IEditorInput) Activator.getDefault()
                        .getWorkflow().getWelcomeWorkbook();
                // If the workflow returns no welcome workbook, nothing is opened.
                if (input != null) {
                    openEditor(input, window);
                }
            }

        });
    }

    private void openEditor(final IEditorInput input,
            final IWorkbenchWindow window) {
        // This second asyncExec defers opening the editor once more. SafeRunner reports any
        // exception from openEditor instead of letting it escape the event loop.
        window.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                SafeRunner.run(new SafeRunnable() {
                    public void run() throws Exception {
                        IWorkbenchPage page = window.getActivePage();
                        if (page == null)
                            return;
                        // A given input opens in the mind map editor. Without one, a new workbook
                        // opens only when no editor is already active.
                        if (input != null)
                            page.openEditor(input, "org.fenbevo.ui.MindMapEditor"); //$NON-NLS-1$
                        else if (page.getActiveEditor() == null)
                            page.openEditor(new WorkbookEditorInput(),
                                    "org.fenbevo.ui.MindMapEditor"); //$NON-NLS-1$
                    }
                });
            }
        });
    }
}
