/*
 * Ties the ehcache CacheManager singleton to the bundle lifecycle: start creates it with a named
 * configuration and a disk store under the workspace location, and stop shuts that singleton down.
 */
package it.smi.palmax.cache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception 
	{
		Configuration config = new Configuration();
		config.setName("Palmax");
		// disk store lives in the platform's workspace location
		config.addDiskStore(new DiskStoreConfiguration()
				.path(Platform.getLocation().toOSString()));
		// Registers the singleton that stop reaches through getInstance, so no reference is kept
		// in a field.
		CacheManager.create(config);
	}

	@Override
	public void stop(BundleContext context) throws Exception 
	{
		CacheManager.getInstance().shutdown();
	}
}
