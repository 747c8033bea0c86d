/*
 * Keeps the running plug-in instance in a static field between start and stop.
 */
package it.smi.palmax.restutils;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	/**
	 * Set in start and cleared in stop, so getDefault returns null while the bundle is not
	 * started.
	 */
	private static Activator plugin;

	public final static String PLUGIN_ID = "it.smi.palmax.restutils";// $NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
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
