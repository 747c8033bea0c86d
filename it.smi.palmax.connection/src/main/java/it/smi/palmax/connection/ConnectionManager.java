/*
 * Loads connection providers once from the Eclipse extension registry and exposes them as a list;
 * ConnectionFactory scans that list in order when it creates connections.
 */
package it.smi.palmax.connection;

import it.smi.palmax.connection.interfaces.IConnectionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ConnectionManager {

	private final static String PROVIDER_EXTENSION_POINT = "it.smi.palmax.connection.ISeriesConnectionProvider";
	
	private final IConnectionProvider[] connections;
	
	private static final Logger log = Logger.getLogger(ConnectionManager.class);
	
	/**
	 * Instantiates the "class" attribute of each configuration element; a CoreException skips that
	 * element and logs it, while any other throwable ends the scan, keeping only the providers
	 * collected so far.
	 */
	protected ConnectionManager() {
		List<IConnectionProvider> conns = new ArrayList<IConnectionProvider>();
		try {
			IConfigurationElement[] pluginRegistry = Platform.getExtensionRegistry().getConfigurationElementsFor(PROVIDER_EXTENSION_POINT);
			for (IConfigurationElement e : pluginRegistry) {
				try {
					IConnectionProvider provider = (IConnectionProvider) e.createExecutableExtension("class");
					conns.add(provider);
					log.info("Registrato servizio IConnection " + provider.getName());
				} catch (CoreException e1) {
					e1.printStackTrace();
					log.info("Errore durante la registrazione del servizio " + e.getAttribute("class"));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		connections = conns.toArray(new IConnectionProvider[0]);
	}
	
	/**
	 * Holder idiom: the registry scan runs once, on the first getInstance call, and JVM class
	 * initialization makes that first call thread-safe.
	 */
	private static class SingletonHolder {
		private static final ConnectionManager INSTANCE = new ConnectionManager();
	}
	
	public static ConnectionManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public List<IConnectionProvider> getConnections() {
		// Fixed-size view over the array: add or remove throws UnsupportedOperationException.
		return Arrays.asList(connections);
	}
}
