/*
 * Configures log4j from the bundle's log4j.properties on start and keeps the instance in a static
 * field that getDefault returns until stop clears it.
 */
package it.smi.palmax.logging;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class Activator extends Plugin {

	private static Activator plugin;

	public final static String PLUGIN_ID = "it.smi.palmax.logging";// $NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Set before configure so any ${logfile.name} in the properties resolves to the workspace
		// log path.
		System.setProperty("logfile.name", LoggingUtils.getLogFile());
		URL url = FrameworkUtil.getBundle(getClass()).getResource("/log4j.properties");
		
		PropertyConfigurator.configure(url);
	
	}
	

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	
}
