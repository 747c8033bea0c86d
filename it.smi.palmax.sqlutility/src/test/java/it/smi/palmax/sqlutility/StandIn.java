/*
 * Prepares, once per JVM, an in-memory StandInDatabase with the test user, serial and libraries,
 * plus a new extension registry made the default. It then returns the factory's default
 * connection, logging it in again if needed. execute runs SQL through StatementFactory on that
 * connection, so login must be called first.
 */
package it.smi.palmax.sqlutility;

import static org.junit.Assert.assertTrue;

import it.smi.palmax.connection.ConnectionFactory;
import it.smi.palmax.connection.ConnectionManager;
import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.remoting.iseries.connection.ISeriesConnectionProvider;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.sql.Statement;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import standin.ibmi.StandInDatabase;

/**
 * Test helper: an in-memory stand-in database, the extension registry built from the parts'
 * plugin.xml (Platform has none outside Equinox) and the default connection logged in.
 */
public final class StandIn {

	public static final String SYSTEM = "ibmi.local";
	public static final String USER = "PALMAX";
	public static final String PASSWORD = "Segreta1";
	public static final String SERIAL = "65A1B2C";

	/**
	 * Guards the one-time setup; login is synchronized, so parallel callers set up only once.
	 */
	private static boolean ready;

	public static synchronized IConnection login() throws Exception {
		if (!ready) {
			System.setProperty(StandInDatabase.LOCATION_PROPERTY, "mem:ibmi-test");
			StandInDatabase.setup(USER, PASSWORD, SERIAL, "PALMAXDAT", "PALMAXRCP", "QGPL");
			Object token = new Object();
			// The same token creates the registry and signs every contribution, and the registry
			// becomes the default only after both plugin.xml files are added.
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			contribute(registry, token, ConnectionManager.class, "it.smi.palmax.connection");
			contribute(registry, token, ISeriesConnectionProvider.class, "it.smi.palmax.remoting.iseries");
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			ready = true;
		}
		IConnection conn = ConnectionFactory.getInstance().createDefaultConnection(SYSTEM, USER, PASSWORD, ConnectionType.User);
		// The cached connection may have been left unauthenticated, for example after a login with
		// a wrong password, so it is logged in again and any failure message is shown.
		if (!conn.isAuthenticate())
			assertTrue(conn.getMessages(), conn.login());
		return conn;
	}

	public static void execute(String sql) throws Exception {
		try (Statement st = it.smi.palmax.sqlutility.jdbc.StatementFactory.newStatement()) {
			st.execute(sql);
		}
	}

	private static void contribute(IExtensionRegistry registry, Object token, Class<?> part, String name) throws Exception {
		URL root = part.getProtectionDomain().getCodeSource().getLocation();
		// A jar location gives a jar: URL to the plugin.xml inside it; a class folder gives the
		// plugin.xml in that folder.
		URL pluginXml = root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml")
				: Paths.get(root.toURI()).resolve("plugin.xml").toUri().toURL();
		try (InputStream in = pluginXml.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, token);
		}
	}
}
