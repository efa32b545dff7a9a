// Stand-in for the host's org.fenbevo.cathy: written from ZenlaLin's callers.
package org.fenbevo.cathy.internal;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/** The window: menus File, Window and Help, a cool bar for the editor actions, a status line. */
public class CathyWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public CathyWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new CathyActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowPerspectiveBar(true);
    }

    private static class CathyActionBarAdvisor extends ActionBarAdvisor {

        CathyActionBarAdvisor(IActionBarConfigurer configurer) {
            super(configurer);
        }

        protected void fillMenuBar(IMenuManager menuBar) {
            IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
            MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
            file.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
            file.add(register(ActionFactory.SAVE.create(window)));
            file.add(register(ActionFactory.SAVE_AS.create(window)));
            file.add(register(ActionFactory.CLOSE.create(window)));
            file.add(new Separator());
            file.add(register(ActionFactory.IMPORT.create(window)));
            file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            file.add(new Separator());
            file.add(register(ActionFactory.QUIT.create(window)));
            menuBar.add(file);
            menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
            MenuManager perspectives = new MenuManager("Open &Perspective"); //$NON-NLS-1$
            perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
            windowMenu.add(perspectives);
            MenuManager views = new MenuManager("Show &View"); //$NON-NLS-1$
            views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
            windowMenu.add(views);
            windowMenu.add(new Separator());
            windowMenu.add(register(ActionFactory.PREFERENCES.create(window)));
            menuBar.add(windowMenu);
            MenuManager help = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP); //$NON-NLS-1$
            help.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            menuBar.add(help);
        }

        /** Editors' tool bars (their "additions" group) join the cool bar. */
        protected void fillCoolBar(ICoolBarManager coolBar) {
            coolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        }

        private IWorkbenchAction register(IWorkbenchAction action) {
            super.register(action);
            return action;
        }
    }
}
