/*
 * Configures the workbench so that every window opens on the perspective PERSPECTIVE_ID and gets
 * the title Palmax. Each window has a menu bar with a single File menu holding the standard
 * Preferences and Quit actions, split by a separator. The window advisor and the action bar
 * advisor are anonymous classes that the workbench asks for per window.
 */
package it.smi.palmax.application;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Una sola finestra, con il menu File (Preferenze, Esci) e la prospettiva Palmax.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * The workbench looks the initial perspective up by this id when the first window opens.
	 */
	private static final String PERSPECTIVE_ID = "it.smi.palmax.application.perspective";

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setTitle("Palmax");
			}

			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				return new ActionBarAdvisor(actionBarConfigurer) {
					private IWorkbenchAction preferencesAction;
					private IWorkbenchAction quitAction;

					@Override
					protected void makeActions(IWorkbenchWindow window) {
						// makeActions runs before fillMenuBar, which relies on both fields being
						// set. register hands each action to the advisor, which disposes it with
						// the window.
						preferencesAction = ActionFactory.PREFERENCES.create(window);
						register(preferencesAction);
						quitAction = ActionFactory.QUIT.create(window);
						register(quitAction);
					}

					@Override
					protected void fillMenuBar(IMenuManager menuBar) {
						// M_FILE as the menu id lets contributions target the standard File menu.
						// The ampersand makes F the mnemonic.
						MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
						fileMenu.add(preferencesAction);
						fileMenu.add(new Separator());
						fileMenu.add(quitAction);
						menuBar.add(fileMenu);
					}
				};
			}
		};
	}
}
