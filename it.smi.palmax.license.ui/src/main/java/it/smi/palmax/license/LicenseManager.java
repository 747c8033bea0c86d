/*
 * Handles licences on two sides. A JAX-RS client, with an optional proxy, reaches the remote
 * repository to list the modules available for a licence version; its address comes from a system
 * property or a bundled properties file. The LICMOD table in the configuration library holds the
 * installed modules for each serial, licence version and environment, with their expiry dates.
 * getModuleExpirations reads that table and installLicense rewrites it from a JSON array. The
 * repository methods are instance methods on the singleton, while isExpired and the database
 * methods are static.
 */
package it.smi.palmax.license;

import it.smi.palmax.license.entities.RepoModule;
import it.smi.palmax.restutils.JerseyClientConfigHelper;
import it.smi.palmax.restutils.ProxyData;
import it.smi.palmax.sqlutility.SqlLibrary;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Licenze: moduli offerti dal repository remoto e moduli installati con le loro scadenze.
 */
public class LicenseManager {

	private static final Logger log = Logger.getLogger(LicenseManager.class);

	public static final String LICENSE_REPO_ADDRESS = "license.repository.address";
	private static final String LICENSE_PROPERTIES = "/resources/license.properties";

	/**
	 * The instance is created on the first call to getInstance. Class initialization ensures there
	 * is only one instance, even when the first calls come at the same time.
	 */
	private static class SingletonHolder {
		private static final LicenseManager INSTANCE = new LicenseManager();
	}

	public static LicenseManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private LicenseManager() {
	}

	/**
	 * @return true se la data e' precedente ad oggi; null significa nessuna scadenza
	 */
	public static boolean isExpired(Date expireDate) {
		if (expireDate == null)
			return false;
		// The date is compared with midnight today in the system time zone, so only dates before
		// today count as expired. For example, if today is day 10, day 9 is expired and day 10 is
		// not.
		Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
		return expireDate.before(today);
	}

	/**
	 * Indirizzo del repository delle licenze: la system property con la stessa chiave sostituisce
	 * quello del file di configurazione.
	 */
	public String getLicenseRepoAddress() throws IOException {
		// A non-empty system property takes precedence, so a launch can use another repository
		// without changing the file.
		String address = System.getProperty(LICENSE_REPO_ADDRESS);
		if (address != null && !address.isEmpty())
			return address;
		Properties props = new Properties();
		// A missing resource gives a null stream, which is turned into an IOException;
		// try-with-resources closes the stream.
		try (InputStream in = LicenseManager.class.getResourceAsStream(LICENSE_PROPERTIES)) {
			if (in == null)
				throw new IOException("Configurazione " + LICENSE_PROPERTIES + " mancante");
			props.load(in);
		}
		address = props.getProperty(LICENSE_REPO_ADDRESS);
		if (address == null || address.isEmpty())
			throw new IOException("Indirizzo del repository licenze non configurato");
		return address;
	}

	/**
	 * Client REST verso il repository delle licenze, configurato per il proxy dato.
	 */
	public WebTarget getLicenseRepoTarget(ProxyData proxy) throws IOException {
		ClientConfig clientConfig = new ClientConfig();
		JerseyClientConfigHelper.configureProxy(clientConfig, proxy);
		// A new client is built on every call, and the address is resolved each time, so a changed
		// system property takes effect.
		return ClientBuilder.newClient(clientConfig).target(getLicenseRepoAddress());
	}

	/**
	 * Moduli offerti dal repository per la versione di licenza; vuota in caso di errore.
	 */
	public List<RepoModule> getAvailableModules(String licenseVersion, ProxyData proxy) {
		List<RepoModule> modules = new ArrayList<>();
		try {
			// Sends a GET to modules with licenseVersion as a query parameter. The body must be a
			// JSON array of objects with a required code; optString turns a missing description
			// into an empty string.
			String json = getLicenseRepoTarget(proxy).path("modules").queryParam("licenseVersion", licenseVersion)
					.request(MediaType.APPLICATION_JSON).get(String.class);
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject module = array.getJSONObject(i);
				modules.add(new RepoModule(module.getString("code"), module.optString("description")));
			}
		} catch (Exception e) {
			log.error("Errore nel reperimento dei moduli dal repository licenze", e);
			// Any failure, even after some modules were parsed, gives an empty list rather than a
			// partial one.
			modules.clear();
		}
		return modules;
	}

	/**
	 * Moduli installati: ambiente --> (modulo --> scadenza).
	 */
	public static Map<String, Map<String, Date>> getModuleExpirations(String asSerial, String licenseVersion,
			String envName) throws SQLException {
		Map<String, Map<String, Date>> expirations = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The table name comes from the configuration library, while the values are bound as
			// parameters. Because ENVIRONMENT is in the where clause, the outer map has at most
			// one key, which is envName trimmed.
			ps = StatementFactory.newReadOnlyPreparedStatement("select ENVIRONMENT, MODULE, EXPIRY_DATE from "
					+ SqlLibrary.getInstance().getConfigurationLibraryName("LICMOD")
					+ " where SERIAL = ? and LICENSE_VERSION = ? and ENVIRONMENT = ?");
			ps.setString(1, asSerial);
			ps.setString(2, licenseVersion);
			ps.setString(3, envName);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Values are trimmed because text columns may come back padded with blanks. A null
				// expiry date stays null, which isExpired treats as never expiring.
				expirations.computeIfAbsent(rs.getString(1).trim(), k -> new HashMap<>()).put(rs.getString(2).trim(),
						rs.getDate(3));
			}
		} finally {
			StatementFactory.close(rs, ps);
		}
		return expirations;
	}

	/**
	 * Installa i moduli della licenza ricevuta: per ogni ambiente sostituisce quelli presenti.
	 */
	public static void installLicense(String asSerial, String licenseVersion, JSONArray modules) throws SQLException {
		// Rows are deleted once per environment met in the array, just before its first insert.
		// Environments absent from the array keep their rows, and an empty array changes nothing.
		// For example, modules for environments A, A and B give one delete and two inserts for A,
		// then one delete and one insert for B.
		String table = SqlLibrary.getInstance().getConfigurationLibraryName("LICMOD");
		PreparedStatement delete = null;
		PreparedStatement insert = null;
		try {
			delete = StatementFactory.newPreparedStatement("delete from " + table
					+ " where SERIAL = ? and LICENSE_VERSION = ? and ENVIRONMENT = ?");
			insert = StatementFactory.newPreparedStatement("insert into " + table
					+ " (SERIAL, LICENSE_VERSION, ENVIRONMENT, MODULE, EXPIRY_DATE) values (?, ?, ?, ?, ?)");
			// Tracks environments already cleared in this call, so the second module of an
			// environment does not delete the first.
			List<String> cleared = new ArrayList<>();
			for (int i = 0; i < modules.length(); i++) {
				JSONObject module = modules.getJSONObject(i);
				String env = module.getString("environment");
				if (!cleared.contains(env)) {
					delete.setString(1, asSerial);
					delete.setString(2, licenseVersion);
					delete.setString(3, env);
					delete.executeUpdate();
					cleared.add(env);
				}
				insert.setString(1, asSerial);
				insert.setString(2, licenseVersion);
				insert.setString(3, env);
				insert.setString(4, module.getString("module"));
				// A missing expiry is stored as NULL. A present one must have the yyyy-mm-dd form,
				// or java.sql.Date.valueOf throws IllegalArgumentException.
				String expiry = module.optString("expiry", null);
				insert.setDate(5, expiry == null ? null : java.sql.Date.valueOf(expiry));
				insert.executeUpdate();
			}
		} finally {
			// Both statements are closed even when an update throws.
			StatementFactory.close(delete);
			StatementFactory.close(insert);
		}
	}
}
