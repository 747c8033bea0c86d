package it.smi.palmax.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.sun.net.httpserver.HttpServer;

import standin.ibmi.StandInDatabase;
import standin.license.LicenseServerStandIn;

/**
 * The assembled program (target/palmax) started in this JVM as palmax.sh starts it: its
 * config.ini, its plug-ins, the login arguments and a workspace. The checks run inside it
 * (InProgram, from a test bundle).
 */
public class ProgramTest {

	private static Path home;
	private static Class<?> inProgram;
	private static Thread application;
	private static HttpServer licenseServer;
	private static Object cacheManager;

	@BeforeClass
	public static void startProgram() throws Exception {
		home = Files.createTempDirectory("palmax");
		// This must be set before setup and connect, which both build their URL from it. The
		// database file lies under home/ibmi.
		System.setProperty(StandInDatabase.LOCATION_PROPERTY, home.resolve("ibmi").toString());
		// Arguments: user, password, serial, then the libraries. PALMAXDAT comes first, so it is
		// the configuration library.
		StandInDatabase.setup("PALMAX", "Segreta1", "65A1B2C", "PALMAXDAT", "PALMAXRCP", "QGPL");
		try (Connection connection = StandInDatabase.connect(); Statement st = connection.createStatement()) {
			st.execute("set schema PALMAXDAT");
			StandInDatabase.runScript(st, ProgramTest.class.getResourceAsStream("/resources/license.sql"));
			// CG expires in 30 days and MG expired yesterday, so the licence page shows "MG
			// Scaduto".
			st.execute("insert into LICMOD values ('65A1B2C', 'V1', 'PALMAXDAT', 'CG', '" + LocalDate.now().plusDays(30)
					+ "'), ('65A1B2C', 'V1', 'PALMAXDAT', 'MG', '" + LocalDate.now().minusDays(1) + "')");
			st.execute("insert into LICHDR values ('65A1B2C', 'V1', 'PALMAXDAT', '01234567890')");
			// the program opens the file with the H2 inside the stand-in bundle
			st.execute("shutdown");
		}
		// the repository's host does not exist: only the HTTP proxy (the refusing server) answers
		licenseServer = LicenseServerStandIn.start(0);
		// The .invalid domain never resolves, so licence requests get an answer only through the
		// HTTP proxy set after startup.
		System.setProperty("license.repository.address", "http://licenze.palmax.invalid/licenze");
		// The two files disagree on purpose: configPalmaxWinsOverInstallFolder expects PTF from
		// -configPalmax and CUSTOMER from the install folder.
		Files.write(home.resolve("palmax.properties"), List.of("LibreriaDatiPalmax=PALMAXDAT", "LibreriaRcp=PALMAXRCP", "AmbienteDiEsecuzione=CUSTOMER"));
		Files.write(home.resolve("config.properties"), List.of("LibreriaDatiPalmax=PALMAXDAT", "LibreriaRcp=PALMAXRCP", "AmbienteDiEsecuzione=PTF"));

		Path palmax = Paths.get("target/palmax").toAbsolutePath();
		Properties config = new Properties();
		try (InputStream in = Files.newInputStream(palmax.resolve("configuration/config.ini"))) {
			config.load(in);
		}
		Map<String, String> properties = new HashMap<>();
		// config.ini's entries become the framework's initial properties; the four entries below
		// override the ones with the same key.
		config.forEach((key, value) -> properties.put((String) key, (String) value));
		// the install folder is home (its palmax.properties); the plug-ins stay in target/palmax
		properties.put("osgi.install.area", home.toUri().toString());
		properties.put("osgi.syspath", palmax.resolve("plugins").toString());
		properties.put("osgi.configuration.area", Files.createDirectories(home.resolve("configuration")).toUri().toString());
		properties.put("osgi.instance.area", Files.createDirectories(home.resolve("workspace")).toUri().toString());
		EclipseStarter.setInitialProperties(properties);
		// The "reference:" URL makes the framework load the test classes in place from
		// target/test-classes.
		Bundle tests = EclipseStarter.startup(new String[] { "-consoleLog", "-configPalmax", home.resolve("config.properties").toString(),
				"-systemPalmax", "localhost", "-userPalmax", "PALMAX", "-passwordPalmax", "Segreta1" }, null)
				.installBundle("reference:" + Paths.get("target/test-classes").toUri());
		tests.start();
		// This is the bundle's copy of InProgram, not the class-path one, so it sees the program's
		// packages; only the name is taken from here.
		inProgram = tests.loadClass(InProgram.class.getName());
		// EclipseStarter.run blocks for the life of the application, so it gets its own thread
		// once startup has finished.
		application = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		application.start();
		assertEquals("Palmax &File", call("waitForWorkbench"));
		// The refusing server's port becomes the HTTP proxy, so licence requests end with its 403.
		call("setHttpProxy", "localhost", licenseServer.getAddress().getPort());
	}

	@AfterClass
	public static void exitProgram() throws Exception {
		call("closeWorkbench");
		// Waits up to 30 s for the workbench to close after the asynchronous close.
		application.join(30000);
		EclipseStarter.shutdown();
		licenseServer.stop(0);
		// The status is read by reflection because the ehcache class belongs to the program's
		// bundles.
		assertEquals("STATUS_SHUTDOWN", cacheManager.getClass().getMethod("getStatus").invoke(cacheManager).toString());
	}

	@Test
	public void logWrittenInWorkspace() throws Exception {
		String log = Files.readString(home.resolve("workspace/log4j.log"));
		assertTrue(log, log.contains("Registrato servizio IConnection iSeries"));
	}

	@Test
	public void cacheDiskStoreInWorkspace() throws Exception {
		cacheManager = call("cacheManager");
		assertEquals(home.resolve("workspace").toString(), call("cacheDiskStore"));
	}

	@Test
	public void configPalmaxWinsOverInstallFolder() throws Exception {
		assertEquals("PTF", call("runtimeEnvironment"));
		assertEquals("CUSTOMER", call("installFolderEnvironment"));
	}

	@Test
	public void licenseRepositoryProxyFromProxyService() throws Exception {
		// The proxy URL is expected to come from the proxy service settings made in startProgram.
		assertEquals("http://localhost:" + licenseServer.getAddress().getPort(), call("licenseRepositoryProxy"));
	}

	@Test
	public void licensePageInPreferences() throws Exception {
		List<?> seen = (List<?>) call("licensePage");
		assertTrue(seen.toString(), seen.containsAll(List.of("PALMAXDAT", "CG", "MG Scaduto", "Network Connections")));
		assertTrue(seen.toString(), seen.stream().anyMatch(text -> text.toString().contains("403 Licenza rifiutata")));
	}

	@Test
	public void startWithEmptyUserRefused() throws Exception {
		Path workspace = home.resolve("refused");
		// The assembled script runs as a separate process with an empty user. The test expects
		// exit code 1, a message naming the user, no exception in the output and a refusal in the
		// workspace log.
		Process start = new ProcessBuilder("target/palmax/palmax.sh", "-data", workspace.toString(), "-systemPalmax", "localhost",
				"-userPalmax", "", "-passwordPalmax", "Segreta1").redirectErrorStream(true).start();
		String output = new String(start.getInputStream().readAllBytes());
		assertEquals(output, 1, start.waitFor());
		assertTrue(output, output.contains("l'utente ''") && !output.contains("Exception"));
		assertTrue(Files.readString(workspace.resolve("log4j.log")).contains("Login rifiutato: Nessun provider"));
	}

	private static Object call(String name, Object... args) throws Exception {
		// The first public method with the given name is invoked, statically; overloads are not
		// told apart.
		for (Method method : inProgram.getMethods())
			if (method.getName().equals(name))
				return method.invoke(null, args);
		throw new NoSuchMethodException(name);
	}
}
