/*
 * Static entry points run on the program's side of the OSGi boundary, reached from ProgramTest
 * through reflection, so they return only strings, lists and plain objects. SWT work is passed to
 * the UI thread through onDisplay (a blocking syncExec), while waiting is done by polling on the
 * caller's thread with Thread.sleep. licensePage ties the pieces together. It opens Preferences
 * asynchronously, polls until the dialog shell appears, and then drives the licence page on the UI
 * thread. It also starts the closeOtherDialogs timer, which records and closes the dialogs that
 * Update and the proxy link open.
 */
package it.smi.palmax.product;

import it.smi.palmax.configuration.PalmaxPlatform;
import it.smi.palmax.license.LicenseManager;
import it.smi.palmax.license.ui.Labels;
import it.smi.palmax.license.ui.prefs.PreferencePage;
import it.smi.palmax.restutils.ProxyDataProvider;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import net.sf.ehcache.CacheManager;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * What the tests do inside the running program: loaded by the test bundle, not by JUnit's class
 * path, and called by ProgramTest through reflection.
 */
public class InProgram {

	/**
	 * Looked up in the dialog's PreferenceManager to select the licence page node.
	 */
	private static final String LICENSE_PAGE_ID = "it.smi.palmax.license.ui.prefs.PreferencePage";

	public static String waitForWorkbench() throws Exception {
		// 600 polls of 100 ms give the workbench about a minute to open its window.
		for (int i = 0; i < 600; i++) {
			if (PlatformUI.isWorkbenchRunning()) {
				String title = onDisplay(() -> {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// For a shell titled "Palmax" whose first menu is "&File", this gives "Palmax
					// &File", the value ProgramTest expects. null while no window is active keeps
					// the loop going.
					return window == null ? null : window.getShell().getText() + " " + window.getShell().getMenuBar().getItem(0).getText();
				});
				if (title != null)
					return title;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("workbench not started");
	}

	public static void closeWorkbench() {
		// asyncExec returns at once; the close runs later on the UI thread, and ProgramTest then
		// joins the application thread.
		display().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	public static Object cacheManager() {
		return CacheManager.getCacheManager("Palmax");
	}

	public static String cacheDiskStore() {
		return CacheManager.getCacheManager("Palmax").getConfiguration().getDiskStoreConfiguration().getPath();
	}

	public static String runtimeEnvironment() {
		return PalmaxPlatform.getInstance().getCurrentRuntimeEnvironment().toString();
	}

	/** What the lookup in the install folder finds (it is used when -configPalmax is not given). */
	public static String installFolderEnvironment() throws Exception {
		// The lookup is private, so it is reached by reflection with setAccessible. It is called
		// on the singleton so it reads the same install folder as the program.
		Method lookup = PalmaxPlatform.class.getDeclaredMethod("getPropertiesFromLocalInstall");
		lookup.setAccessible(true);
		Properties properties = new Properties();
		try (InputStream in = (InputStream) lookup.invoke(PalmaxPlatform.getInstance())) {
			properties.load(in);
		}
		return properties.getProperty("AmbienteDiEsecuzione");
	}

	public static void setHttpProxy(String host, Integer port) throws Exception {
		// The service comes from this bundle's own context, so the test bundle must already be
		// started.
		BundleContext context = FrameworkUtil.getBundle(InProgram.class).getBundleContext();
		IProxyService service = context.getService(context.getServiceReference(IProxyService.class));
		// System proxies are switched off and manual ones on, and no host is exempt, so every HTTP
		// request uses the host and port given here.
		service.setSystemProxiesEnabled(false);
		service.setProxiesEnabled(true);
		service.setNonProxiedHosts(new String[0]);
		IProxyData data = service.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		data.setHost(host);
		data.setPort(port);
		service.setProxyData(new IProxyData[] { data });
	}

	public static String licenseRepositoryProxy() throws Exception {
		// String.valueOf turns a null url into the text "null" instead of throwing.
		return String.valueOf(ProxyDataProvider.getFromSystemForAddress(LicenseManager.getInstance().getLicenseRepoAddress()).url);
	}

	/**
	 * Preferences as the window's menu opens them, then the licence page: its environments, its
	 * modules (expired ones marked), what Update shows and the page the proxy-settings link opens.
	 */
	public static List<String> licensePage() throws Exception {
		List<String> seen = new ArrayList<>();
		// asyncExec because opening the modal Preferences dialog blocks until the dialog closes,
		// which would stall this thread inside a syncExec.
		display().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.WINDOW_PREFERENCES, null);
			} catch (Exception e) {
				// A failure is kept in seen, so it shows up in the test's assertion message.
				seen.add(e.toString());
			}
		});
		PreferenceDialog preferences = null;
		// Up to 100 polls of 100 ms. Each poll searches the open shells on the UI thread for one
		// whose data is a PreferenceDialog.
		for (int i = 0; i < 100 && preferences == null; i++) {
			Thread.sleep(100);
			preferences = onDisplay(() -> {
				for (Shell shell : display().getShells())
					if (shell.getData() instanceof PreferenceDialog)
						return (PreferenceDialog) shell.getData();
				return null;
			});
		}
		// An effectively final copy for the lambda below.
		PreferenceDialog dialog = preferences;
		onDisplay(() -> {
			dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(LICENSE_PAGE_ID)), true);
			Control page = ((IPreferencePage) dialog.getSelectedPage()).getControl();
			Table environments = widgets(page, Table.class).get(0);
			// setSelection alone sends no Selection event, so the event is fired by hand to make
			// the page load the modules of the first environment.
			environments.setSelection(0);
			environments.notifyListeners(SWT.Selection, new Event());
			for (TableItem item : environments.getItems())
				seen.add(item.getText());
			// The second table lists the modules; an image in the first column marks an expired
			// one, e.g. module MG becomes "MG " + Labels.expired.
			for (TableItem item : widgets(page, Table.class).get(1).getItems())
				seen.add(item.getText(0) + (item.getImage(0) == null ? "" : " " + Labels.expired));
			// The timer is armed before Update is pressed: a message dialog opened by Update runs
			// a nested event loop inside this syncExec, and the timer fires within that loop to
			// record and close it.
			closeOtherDialogs(dialog.getShell(), seen);
			for (Button button : widgets(page, Button.class))
				if (Labels.update.equals(button.getText()))
					button.notifyListeners(SWT.Selection, new Event());
			// The first link on the page switches the open dialog to the proxy settings page.
			widgets(page, Link.class).get(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		return seen;
	}

	/** Writes down and closes every message, and the preferences once they show another page. */
	private static void closeOtherDialogs(Shell preferences, List<String> seen) {
		// First check after 200 ms, then every 100 ms, until the preferences shell is disposed.
		display().timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display().getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						for (Label label : widgets(shell, Label.class))
							seen.add(label.getText());
						((MessageDialog) shell.getData()).close();
					} else if (shell.getData() instanceof PreferenceDialog) {
						// the proxy link turns the open preferences to another page
						Object page = ((PreferenceDialog) shell.getData()).getSelectedPage();
						// The licence page itself is skipped, so the dialog stays open until it
						// shows another page. That page's title is recorded (e.g. "Network
						// Connections"), and closing the dialog ends the timer.
						if (page instanceof IDialogPage && !(page instanceof PreferencePage)) {
							seen.add(((IDialogPage) page).getTitle());
							((PreferenceDialog) shell.getData()).close();
						}
					}
				}
				if (!preferences.isDisposed())
					display().timerExec(100, this);
			}
		});
	}

	/**
	 * Depth-first with each parent before its children, so get(0) is the first match in
	 * widget-tree order.
	 */
	private static <T> List<T> widgets(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(widgets(child, type));
		return found;
	}

	private static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	@SuppressWarnings("unchecked")
	private static <T> T onDisplay(Callable<T> callable) {
		Object[] result = new Object[1];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return (T) result[0];
	}
}
