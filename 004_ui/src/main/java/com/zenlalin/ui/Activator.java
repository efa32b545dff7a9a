/*
 * Starts and stops the plug-in and keeps the shared instance that getDefault returns. start first
 * records that instance. It then creates and starts any workflow contributed through the extension
 * registry, and sets a system property that lists marker group names. After that it starts the
 * workbook background services, adds a workbook backup hook only when the license checker reports
 * Pro, and sets a preference on the mind map UI plugin. stop clears the shared instance again.
 */
package com.zenlalin.ui;

import com.zenlalin.core.IWorkflow;
import com.zenlalin.core.OrgBoxWorkflow;
import com.zenlalin.ui.internal.WorkbookBackupService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.fenbevo.core.internal.dom.IWorkbookLoadSaveHook;
import org.fenbevo.ui.internal.MindMapUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 *
 */
public class Activator extends AbstractUIPlugin
{

    // The plug-in ID
    public static final String PLUGIN_ID = "com.zenlalin.ui"; //$NON-NLS-1$

	/**
	 * Extension point id scanned by runWorkflowExtension; each contribution must name its
	 * implementation in a "class" attribute.
	 */
	private static final String IWORKFLOW_ID = "com.zenlalin.core.workflow";

    // The shared instance
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator()
    {
    }

    @Override
    public void start (BundleContext context)
            throws Exception
    {
        super.start(context);
        // Set right after super.start, so getDefault returns this instance during the rest of
        // startup and to any code it calls.
        plugin = this;

        runWorkflowExtension();

        setupHiddenMarkers();

        WorkbookBackgroundServices.getInstance().ensureServicesStarted();

        // Only a Pro result adds the backup hook; otherwise workbooks load and save without it.
        if (OrgBoxWorkflow.getLicenseChecker().isPro())
		{
			// add the workbook backup hook
			IWorkbookLoadSaveHook.INSTANCE.addHook(new WorkbookBackupService());
		}

        // Skip the preview page.
        MindMapUIPlugin.getDefault().getPreferenceStore().setValue("previewSkipped", true);
    }

    private void setupHiddenMarkers ()
    {
        // Comma-separated group names with no spaces and no trailing comma.
        String value = "taskMakers," +    //$NON-NLS-1$
                "priorityMarkers," +        //$NON-NLS-1$
                "smileyMarkers," +          //$NON-NLS-1$
                "flagMakers," +             //$NON-NLS-1$
                "starMakers," +             //$NON-NLS-1$
                "halfStarMarkers," +        //$NON-NLS-1$
                "otherMarkers";             //$NON-NLS-1$

        System.setProperty("org.fenbevo.ui.markers.disabled", value); //$NON-NLS-1$
    }

    @Override
    public void stop (BundleContext context)
            throws Exception
    {
        // Cleared before super.stop, so getDefault returns null from this point on.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault ()
    {
        return plugin;
    }

	/**
	 * Returns the last IWorkflow assigned by runWorkflowExtension, or null if no contribution
	 * produced one.
	 */
	public IWorkflow getWorkflow()
	{
		return workflow;
	}
	
	private IWorkflow workflow;

	/**
	 * Each contribution's class is instantiated, and objects that are not IWorkflow are skipped. A
	 * CoreException is printed and the loop moves to the next contribution. start runs inside
	 * SafeRunner, so an exception from one workflow is printed and does not abort plug-in startup.
	 * The field is assigned before start is called, so a workflow whose start throws stays in the
	 * field.
	 */
	private void runWorkflowExtension ()
	{
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(IWORKFLOW_ID);
		
		for(IConfigurationElement element : elements)
		{
			try
			{
				final Object executable = element.createExecutableExtension("class");
				
				if (executable instanceof IWorkflow)
				{
					SafeRunner.run(new ISafeRunnable() {
						
						@Override
						public void handleException(Throwable ex)
						{
							System.out.println(ex);
						}
						
						@Override
						public void run() throws Exception
						{
							workflow = (IWorkflow) executable;
							workflow.start();
						}

					});
				}
			}
			catch (CoreException ex)
			{
				System.out.println(ex.getMessage());
			}
		}
	}
}
