/*
 * Opens a user session on an IBM i system through the IBM Toolbox. login checks the sign-on with
 * an AS400 object, opens a JDBC connection with the same credentials, and fills the Profile from
 * system catalogs and the license header table. The AS400 object, the JDBC connection and the
 * authenticated flag form the session state. disconnect clears all three, and login and
 * changeLoginCredential both start from a disconnected state. The profile object is created once
 * and refilled by each login, so holders of it see the newest data.
 */
package it.smi.palmax.remoting.iseries.connection;

import it.smi.palmax.configuration.PalmaxPlatform;
import it.smi.palmax.connection.profile.Department;
import it.smi.palmax.connection.profile.Profile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCDriver;

/**
 * Connessione al sistema iSeries: l'oggetto AS400 per i servizi host e la connessione JDBC
 * (driver IBM Toolbox); al login riempie il profilo dell'utente.
 */
public class ISeriesConnection implements IConnectionISeries {

	private static final Logger log = Logger.getLogger(ISeriesConnection.class);

	private static final String JDBC_URL_PREFIX = "jdbc:as400://";
	private static final String SERIAL_NUMBER_SYSTEM_VALUE = "QSRLNBR";

	private String system;
	private String user;
	private String password;
	private AS400 as400;
	private Connection jdbcConnection;
	private boolean authenticated = false;
	private String messages = "";
	private Department currentDepartment;
	private final Profile profile = new Profile();

	public ISeriesConnection(String system, String user, String password) {
		this.system = system;
		this.user = user;
		this.password = password;
	}

	@Override
	public boolean login() {
		// Starting with disconnect closes any previous session and clears the flag, so a failed
		// login leaves isAuthenticate false instead of the old state.
		disconnect();
		messages = "";
		try {
			as400 = new AS400(system, user, password);
			// A rejected sign-on returns before JDBC is opened, with the reason in messages and
			// authenticated still false from the disconnect above.
			if (!as400.validateSignon()) {
				messages = "Utente o password non validi per il sistema " + system;
				return false;
			}
			Properties props = new Properties();
			props.setProperty("user", user);
			props.setProperty("password", password);
			jdbcConnection = new AS400JDBCDriver().connect(JDBC_URL_PREFIX + system, props);
			fillProfile();
			// Set only after the profile is filled, so an SQL error while filling it counts as a
			// failed login.
			authenticated = true;
		} catch (Exception e) {
			log.error("Login fallito sul sistema " + system, e);
			// String.valueOf turns a null exception message into the text "null", so messages is
			// never null.
			messages = String.valueOf(e.getMessage());
			disconnect();
		}
		return authenticated;
	}

	private void fillProfile() throws SQLException {
		// A login as palmax is stored as PALMAX.
		profile.setUserName(user.toUpperCase());
		profile.setPassword(password);
		profile.setSystemName(system);
		profile.setDataLibraryName(PalmaxPlatform.getInstance().getPalmaxSchema());
		List<String> libraries = new ArrayList<String>();
		// Libraries are read in library-list order and trimmed, so the profile list keeps the
		// search order of the connection's job.
		try (PreparedStatement ps = jdbcConnection.prepareStatement("select SCHEMA_NAME from QSYS2.LIBRARY_LIST_INFO order by ORDINAL_POSITION");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				libraries.add(rs.getString(1).trim());
		}
		profile.setUserLibraryList(libraries);
		// The serial number comes from the QSRLNBR system value; if no row is returned, the
		// profile's serial is left unchanged.
		try (PreparedStatement ps = jdbcConnection.prepareStatement("select CURRENT_CHARACTER_VALUE from QSYS2.SYSTEM_VALUE_INFO where SYSTEM_VALUE_NAME = ?")) {
			ps.setString(1, SERIAL_NUMBER_SYSTEM_VALUE);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					profile.setAsSerial(rs.getString(1).trim());
			}
		}
		// testata di licenza del sistema: versione e partita IVA di ogni libreria dati
		Map<String, String> vatNumbers = new HashMap<String, String>();
		// The header is selected by serial, one row per data library: each row maps its library to
		// its VAT number and overwrites the license version. With rows for DAT1 and DAT2, the map
		// gets both entries and the version comes from whichever row is returned last, since the
		// query has no order by.
		try (PreparedStatement ps = jdbcConnection.prepareStatement("select DATA_LIBRARY, VAT_NUMBER, LICENSE_VERSION from "
				+ PalmaxPlatform.getInstance().getPalmaxSchema() + ".LICHDR where SERIAL = ?")) {
			ps.setString(1, profile.getAsSerial());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					vatNumbers.put(rs.getString(1).trim(), rs.getString(2).trim());
					profile.setLicenseVersion(rs.getString(3).trim());
				}
			}
		} catch (SQLException e) {
			// Missing license data does not fail the login: the error is logged and the map, empty
			// or holding the rows read so far, is still stored.
			log.warn("Dati di licenza non disponibili", e);
		}
		profile.setDataLibrariesVatNumbers(vatNumbers);
	}

	@Override
	public boolean isAuthenticate() {
		return authenticated;
	}

	@Override
	public boolean isDepartmentRequired() {
		return !profile.getDepartments().isEmpty();
	}

	@Override
	public String getUserLogin() {
		return user;
	}

	@Override
	public String getCurrentUser() {
		return profile.getUserName();
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getSystem() {
		return system;
	}

	@Override
	public void disconnect() {
		// The flag is cleared first and each handle is nulled after closing, so calling disconnect
		// twice or before any login does nothing more.
		authenticated = false;
		if (jdbcConnection != null) {
			try {
				jdbcConnection.close();
			} catch (SQLException e) {
				log.warn("Errore in chiusura connessione JDBC", e);
			}
			jdbcConnection = null;
		}
		if (as400 != null) {
			as400.disconnectAllServices();
			as400 = null;
		}
	}

	@Override
	public String getMessages() {
		return messages;
	}

	@Override
	public boolean isPasswordExpired() {
		return false;
	}

	@Override
	public void changeLoginCredential(String systemName, String user, String password) throws Exception {
		this.system = systemName;
		this.user = user;
		this.password = password;
		// The outcome of login is not returned; callers read isAuthenticate and getMessages
		// afterwards.
		login();
	}

	@Override
	public void connectToDepartment(Department department) throws Exception {
		currentDepartment = department;
	}

	@Override
	public Department getCurrentDepartment() {
		return currentDepartment;
	}

	@Override
	public Profile getProfile() {
		return profile;
	}

	@Override
	public void removeAllListener() {
		// nessun listener registrato su questa connessione
	}

	@Override
	public AS400 getConnection() {
		return as400;
	}

	/** Il cambio password non è gestito da questa connessione. */
	@Override
	public boolean changePassword(String oldPassword, String newPassword, boolean checkOldPassword) {
		return false;
	}

	@Override
	public String getGroupProfile() {
		return profile.getGroupName();
	}

	@Override
	public Connection getJDBCConnection() throws SQLException {
		// Throws before login, after disconnect and after a failed login, since each of these
		// leaves the connection null.
		if (jdbcConnection == null)
			throw new SQLException("Connessione al sistema " + system + " non attiva");
		return jdbcConnection;
	}

	/** Il cambio password non è gestito da questa connessione. */
	@Override
	public boolean changeSystemUserPassword(String crypOldPassword, String crypNewPassword) {
		return false;
	}

	/** Il cambio password non è gestito da questa connessione. */
	@Override
	public boolean changeEnviromentSystemUserPassword(String userID, String crypNewPassword) {
		return false;
	}

	@Override
	public boolean isSystemPasswordExpired() {
		return false;
	}

	@Override
	public void setDataLibraryName(String libraryName) {
		profile.setDataLibraryName(libraryName);
	}
}
