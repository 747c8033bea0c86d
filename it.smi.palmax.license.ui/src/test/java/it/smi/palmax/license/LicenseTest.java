/*
 * Tests licences against a local database and HTTP server. Setup logs in, creates the licence
 * tables from license.sql, inserts four LICMOD rows (three for PALMAXDAT and one for ALTRO) and a
 * LICHDR header, then starts a licence server and points the repository address property at it.
 * The tests check the header read at login, the expirations per environment, and that a refused
 * update leaves the installed modules unchanged.
 */
package it.smi.palmax.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.license.ui.LicenseUI;
import it.smi.palmax.sqlutility.StandIn;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.ibmi.StandInDatabase;
import standin.license.LicenseServerStandIn;

public class LicenseTest {

	private static HttpServer licenseServer;
	private static IConnection connection;

	@BeforeClass
	public static void standIns() throws Exception {
		connection = StandIn.login();
		try (java.sql.Statement st = it.smi.palmax.sqlutility.jdbc.StatementFactory.newStatement()) {
			st.execute("set schema PALMAXDAT");
			StandInDatabase.runScript(st, LicenseManager.class.getResourceAsStream("/resources/license.sql"));
		}
		LocalDate today = LocalDate.now();
		// Expiry dates are relative to today: CG in 30 days, MG yesterday, YY with no date. The
		// ALTRO row checks that reading filters by environment.
		StandIn.execute("insert into PALMAXDAT.LICMOD values ('" + StandIn.SERIAL + "', 'V1', 'PALMAXDAT', 'CG', '"
				+ today.plusDays(30) + "'), ('" + StandIn.SERIAL + "', 'V1', 'PALMAXDAT', 'MG', '" + today.minusDays(1)
				+ "'), ('" + StandIn.SERIAL + "', 'V1', 'PALMAXDAT', 'YY', null), ('" + StandIn.SERIAL
				+ "', 'V1', 'ALTRO', 'CG', null)");
		StandIn.execute("insert into PALMAXDAT.LICHDR values ('" + StandIn.SERIAL + "', 'V1', 'PALMAXDAT', '01234567890')");
		// Port 0 lets the system pick a free port, which is read back to build the address.
		licenseServer = LicenseServerStandIn.start(0);
		// getLicenseRepoAddress prefers this system property over license.properties.
		System.setProperty(LicenseManager.LICENSE_REPO_ADDRESS,
				"http://localhost:" + licenseServer.getAddress().getPort() + "/licenze");
	}

	@AfterClass
	public static void stop() {
		licenseServer.stop(0);
	}

	@Test
	public void loginReadsLicenseHeader() {
		assertTrue(connection.login());
		Profile profile = connection.getProfile();
		assertEquals("V1", profile.getLicenseVersion());
		assertEquals(Map.of("PALMAXDAT", "01234567890"), profile.getDataLibrariesVatNumbers());
	}

	@Test
	public void moduleExpirationsPerEnvironment() throws Exception {
		Map<String, Map<String, java.util.Date>> exps = LicenseManager.getModuleExpirations(StandIn.SERIAL, "V1", "PALMAXDAT");
		// Only the PALMAXDAT rows are read, which gives one environment with three modules.
		assertEquals(1, exps.size());
		Map<String, java.util.Date> modules = exps.get("PALMAXDAT");
		assertEquals(3, modules.size());
		assertTrue(LicenseManager.isExpired(modules.get("MG")));
		assertFalse(LicenseManager.isExpired(modules.get("CG")));
		assertFalse(LicenseManager.isExpired(modules.get("YY")));
		// A date equal to today is not expired.
		assertFalse(LicenseManager.isExpired(Date.valueOf(LocalDate.now())));
		// Another licence version matches no rows and gives an empty map.
		assertTrue(LicenseManager.getModuleExpirations(StandIn.SERIAL, "V2", "PALMAXDAT").isEmpty());
	}

	@Test
	public void refusingServerGivesNoModulesAndUpdateErrors() throws Exception {
		// The server refuses this client, so getAvailableModules logs the error and returns an
		// empty list.
		assertTrue(LicenseManager.getInstance().getAvailableModules("V1", null).isEmpty());
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// closes the outcome message, so no dialog blocks the test
		display.timerExec(200, new Runnable() {
			// Closes every shell other than the test shell and re-arms itself every 100 ms until
			// that shell is disposed, so a dialog opened later is closed too.
			public void run() {
				for (Shell s : display.getShells())
					if (s != shell)
						s.close();
				if (!shell.isDisposed())
					display.timerExec(100, this);
			}
		});
		try {
			List<String> errors = LicenseUI.update(shell, StandIn.SERIAL, "V1", Map.of("PALMAXDAT", "01234567890"), null);
			assertEquals(1, errors.size());
			assertTrue(errors.get(0), errors.get(0).startsWith("403 Licenza rifiutata"));
		} finally {
			shell.dispose();
		}
		// The refused update left the three installed PALMAXDAT modules in place.
		assertEquals(3, LicenseManager.getModuleExpirations(StandIn.SERIAL, "V1", "PALMAXDAT").get("PALMAXDAT").size());
	}
}
