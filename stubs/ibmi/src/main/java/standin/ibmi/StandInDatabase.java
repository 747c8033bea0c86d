package standin.ibmi;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the IBM i system: one H2 database in DB2 mode plays its DB2 catalog, its user
 * profiles, its library list and its system values. The database location comes from the system
 * property ibmi.standin.db (a file path or mem:name). main prepares a database for a run.
 */
public class StandInDatabase {

	public static final String LOCATION_PROPERTY = "ibmi.standin.db";

	static {
		// registers the H2 that this class sees: in OSGi the one inside the stand-in bundle
		org.h2.Driver.load();
	}

	private static String url() throws SQLException {
		String location = System.getProperty(LOCATION_PROPERTY);
		if (location == null || location.isEmpty())
			throw new SQLException("Stand-in IBM i database not set: -D" + LOCATION_PROPERTY + "=<file or mem:name>");
		return "jdbc:h2:" + location + ";MODE=DB2;DB_CLOSE_DELAY=-1;BUILTIN_ALIAS_OVERRIDE=TRUE";
	}

	/** A connection of a job: unqualified CHAR and QCMDEXC resolve in QSYS2, as on the system. */
	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(url() + ";SCHEMA_SEARCH_PATH=QSYS2");
	}

	public static boolean checkSignon(String user, String password) throws SQLException {
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement("select 1 from STANDIN.USER_PROFILES where USER_NAME = ? and PASSWORD = ?")) {
			ps.setString(1, user == null ? null : user.toUpperCase());
			ps.setString(2, password);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	public static List<String> libraryList() throws SQLException {
		List<String> libl = new ArrayList<String>();
		try (Connection conn = connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select SCHEMA_NAME from QSYS2.LIBRARY_LIST_INFO order by ORDINAL_POSITION")) {
			while (rs.next())
				libl.add(rs.getString(1));
		}
		return libl;
	}

	/** A *FILE is a table or view, a *PGM a routine, a *LIB a schema. */
	public static boolean exists(String library, String name, String type) throws SQLException {
		String sql;
		if ("*FILE".equalsIgnoreCase(type))
			sql = "select 1 from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_NAME = ?";
		else if ("*PGM".equalsIgnoreCase(type))
			sql = "select 1 from INFORMATION_SCHEMA.ROUTINES where ROUTINE_SCHEMA = ? and ROUTINE_NAME = ?";
		else if ("*LIB".equalsIgnoreCase(type))
			return exists("QSYS2", name, "*SCHEMA");
		else if ("*SCHEMA".equals(type))
			sql = "select 1 from INFORMATION_SCHEMA.SCHEMATA where ? is not null and SCHEMA_NAME = ?";
		else
			return false;
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, library.toUpperCase());
			ps.setString(2, name.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The libraries that hold the object: the given one, or those of the library list in order. */
	public static List<String> find(String library, String name, String type) throws SQLException {
		List<String> found = new ArrayList<String>();
		for (String lib : "*LIBL".equalsIgnoreCase(library) ? libraryList() : List.of(library))
			if (exists(lib, name, type))
				found.add(lib.toUpperCase());
		return found;
	}

	/** CHAR(string) of DB2: the string itself. */
	public static String toChar(String value) {
		return value;
	}

	/** QCMDEXC: records a CL command; the length must be the command's, the name a CL name. */
	public static void qcmdexc(Connection conn, String command, BigDecimal length) throws SQLException {
		if (length == null || command.length() != length.intValue())
			throw new SQLException("CPF0006: lunghezza comando " + length + " errata per '" + command + "'", "38501");
		if (!command.trim().toUpperCase().matches("[A-Z][A-Z0-9]{0,9}(\\s.*)?"))
			throw new SQLException("CPD0030: comando '" + command + "' non valido", "38501");
		try (PreparedStatement ps = conn.prepareStatement("insert into STANDIN.COMMAND_LOG(COMMAND) values (?)")) {
			ps.setString(1, command);
			ps.executeUpdate();
		}
	}

	/** GET_INDEX: the next free id of a file, counted per file. */
	public static BigDecimal getIndex(Connection conn, String fileName) throws SQLException {
		String file = fileName.trim().toUpperCase();
		try (PreparedStatement up = conn.prepareStatement("update STANDIN.INDEXES set LAST_ID = LAST_ID + 1 where FILE_NAME = ?")) {
			up.setString(1, file);
			if (up.executeUpdate() == 0) {
				try (PreparedStatement ins = conn.prepareStatement("insert into STANDIN.INDEXES(FILE_NAME, LAST_ID) values (?, 1)")) {
					ins.setString(1, file);
					ins.executeUpdate();
				}
			}
		}
		try (PreparedStatement ps = conn.prepareStatement("select LAST_ID from STANDIN.INDEXES where FILE_NAME = ?")) {
			ps.setString(1, file);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getBigDecimal(1);
			}
		}
	}

	/**
	 * Prepares the database: the catalog, the routines, the user profile, the system's serial number
	 * and the library list: QSYS2 (its system part), then the given libraries; the first one is the
	 * configuration library, where GET_INDEX lives.
	 */
	public static void setup(String user, String password, String serial, String... libraries) throws SQLException, IOException {
		try (Connection conn = DriverManager.getConnection(url()); Statement st = conn.createStatement()) {
			runScript(st, StandInDatabase.class.getResourceAsStream("ibmi-standin.sql"));
			for (String lib : libraries)
				st.execute("create schema if not exists " + identifier(lib));
			st.execute("create alias if not exists " + identifier(libraries[0]) + ".GET_INDEX for 'standin.ibmi.StandInDatabase.getIndex'");
			st.execute("delete from QSYS2.LIBRARY_LIST_INFO");
			st.execute("insert into QSYS2.LIBRARY_LIST_INFO(ORDINAL_POSITION, SCHEMA_NAME) values (0, 'QSYS2')");
			try (PreparedStatement ps = conn.prepareStatement("insert into QSYS2.LIBRARY_LIST_INFO(ORDINAL_POSITION, SCHEMA_NAME) values (?, ?)")) {
				for (int i = 0; i < libraries.length; i++) {
					ps.setInt(1, i + 1);
					ps.setString(2, libraries[i].toUpperCase());
					ps.executeUpdate();
				}
			}
			try (PreparedStatement ps = conn.prepareStatement("merge into STANDIN.USER_PROFILES(USER_NAME, PASSWORD) key(USER_NAME) values (?, ?)")) {
				ps.setString(1, user.toUpperCase());
				ps.setString(2, password);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = conn.prepareStatement("merge into QSYS2.SYSTEM_VALUE_INFO(SYSTEM_VALUE_NAME, CURRENT_CHARACTER_VALUE) key(SYSTEM_VALUE_NAME) values ('QSRLNBR', ?)")) {
				ps.setString(1, serial);
				ps.executeUpdate();
			}
		}
	}

	/** Runs an SQL script (statements end with ';' at the end of a line). */
	public static void runScript(Statement st, InputStream script) throws SQLException, IOException {
		try (InputStream in = script) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String sql : text.split(";\\s*\\n"))
				if (!sql.isBlank())
					st.execute(sql);
		}
	}

	private static String identifier(String name) throws SQLException {
		if (!name.matches("[A-Za-z][A-Za-z0-9_#$@]{0,9}"))
			throw new SQLException("Nome libreria non valido: " + name);
		return name.toUpperCase();
	}

	/** Usage: -Dibmi.standin.db=LOCATION StandInDatabase USER PASSWORD SERIAL CONFIGLIB [LIB ...] */
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("uso: -D" + LOCATION_PROPERTY + "=<db> StandInDatabase <utente> <password> <seriale> <libreria configurazione> [librerie ...]");
			System.exit(2);
		}
		String[] libs = new String[args.length - 3];
		System.arraycopy(args, 3, libs, 0, libs.length);
		setup(args[0], args[1], args[2], libs);
		System.out.println("Database stand-in IBM i pronto: " + System.getProperty(LOCATION_PROPERTY));
	}
}
