/*
 * Starts the program by reading three options from the application arguments, creating a user
 * connection through ConnectionFactory and logging in. Only after a successful login does it
 * create the SWT display and run the workbench with ApplicationWorkbenchAdvisor. A failure while
 * creating the connection, or a refused login, returns exit code 1 without opening any window.
 * stop closes a running workbench on its display thread.
 */
package it.smi.palmax.application;

import it.smi.palmax.connection.ConnectionFactory;
import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.interfaces.IConnection;

import org.apache.log4j.Logger;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Avvio del programma: login sul sistema con -systemPalmax, -userPalmax e -passwordPalmax della riga
 * di comando (-user e -password sono già opzioni di Eclipse), poi il workbench. Un login rifiutato
 * chiude l'avvio con i messaggi della connessione.
 */
public class Application implements IApplication {

	private static final Logger log = Logger.getLogger(Application.class);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		IConnection connection;
		try {
			// An option that is absent, or that is the last argument, is passed as an empty string
			// rather than null, because getArgument returns "" in both cases.
			connection = ConnectionFactory.getInstance().createDefaultConnection(getArgument(args, "-systemPalmax"),
					getArgument(args, "-userPalmax"), getArgument(args, "-passwordPalmax"), ConnectionType.User);
		} catch (Exception e) {
			// A failure while creating the connection is reported the same way as a refused login,
			// using the exception message as the text.
			return refused(e.getMessage());
		}
		if (!connection.login())
			return refused(connection.getMessages());

		// The display is created only after login succeeds, so a refused login never opens any UI.
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// Only a restart request maps to EXIT_RESTART; every other workbench return code ends
			// with EXIT_OK.
			return returnCode == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// workbench.close must run on the UI thread, so it is queued with syncExec. The disposed
		// check skips it if the display is already gone when the runnable runs.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}

	private static Integer refused(String messages) {
		log.error("Login rifiutato: " + messages);
		System.err.println(messages);
		return Integer.valueOf(1);
	}

	private static String getArgument(String[] args, String name) {
		// The loop stops one before the end so that args[i + 1] is always in range. For example,
		// {"-userPalmax", "U1"} gives "U1", while {"-userPalmax"} alone gives "".
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals(name))
				return args[i + 1];
		}
		return "";
	}
}
