/*
 * Builds LIBRARY.FILE names for the AS400 and runs small catalog queries. A lazily built singleton
 * loads a resource bundle of file-to-library entries into a cache. getLibrary also writes
 * libraries found on the job's library list into that cache. The query methods get statements from
 * StatementFactory and close them in finally blocks.
 */
package it.smi.palmax.sqlutility;

import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ObjectList;

import it.smi.palmax.configuration.PalmaxPlatform;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class SqlLibrary {

	private static final String FILE_LIBRARY_SEPARATOR = ".";

	private static final String CONFIGURATION_FILES_LIBRARY = "META-INF/resources/ConfigurationFilesLibrary";
	
	/**
	 * Loaded when the class initializes; if the bundle is missing, getBundle throws and SqlLibrary
	 * cannot be initialized.
	 */
	private static final ResourceBundle CONFIGURATION_FILES_LIBRARY_RESOURCE_BUNDLE = ResourceBundle.getBundle(CONFIGURATION_FILES_LIBRARY);
	
	private static final String IDENTITY_VAL_LOCAL = "IDENTITY_VAL_LOCAL()";
	
	/**
	 * Maps file names to library names, filled by readProperties and later by getLibrary.
	 */
	private final Map<String, String> cache;
	
	private SqlLibrary() {
		cache = new HashMap<String, String>();
		readProperties();
	}
	
	/**
	 * getInstance is the first use of this holder class, so the constructor runs once, on that
	 * first call.
	 */
	private static class SingletonHolder {
		private static final SqlLibrary INSTANCE = new SqlLibrary();
	}
	
	public static SqlLibrary getInstance(){ 
		return  SingletonHolder.INSTANCE;
	}
	
	/**
	 * An empty bundle value is replaced at load time by the platform's default schema.
	 */
	private void readProperties(){
		for(String fileName : CONFIGURATION_FILES_LIBRARY_RESOURCE_BUNDLE.keySet()){
			String lib = CONFIGURATION_FILES_LIBRARY_RESOURCE_BUNDLE.getString(fileName);
			if(lib.isEmpty()){
				lib = getDefaultConfigurationLibrary();
			}
			cache.put(fileName, lib);
		}
	}
	
	/**
	 * The name is upper-cased before lookup. A miss is neither searched nor cached: a bundle
	 * without GET_INDEX yields <default schema>.GET_INDEX each time.
	 */
	public String getConfigurationLibraryName(String fileName) {
		if(fileName==null) throw new RuntimeException("nome file a null!!");
		fileName = fileName.toUpperCase();
		if (cache.containsKey(fileName)) {
			return getFullFileName(cache.get(fileName), fileName);
		}
		System.out.println("file non trovato nelle preferenze!!!! "+fileName);
		return getFullFileName(getDefaultConfigurationLibrary(), fileName);
	}

	public String getWorkFileLibraryName(String fileName) {
		return getFullFileName(getWorkFileLibrary(), fileName);
	}

	public String getFileLibraryName(String fileName) {
		return getFullFileName(getLibrary(fileName), fileName);
	}

	public String getSysColumns() {
		return getFileLibraryName("SYSCOLUMNS");
	}

	public String getSysTables() {
		return getFileLibraryName("SYSTABLES");
	}

	/**
	 * Returns the JDBC type code from the join of SYSCOLUMNS and SQLTYPEINFO, or 0 when no row
	 * matches or an exception occurs. getGalileoDataType maps 0 to null.
	 */
	public int getSqlType(String table, String field) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = StatementFactory.newPreparedStatement(SqlLibraryUtils.queries.SQL_TYPE_QUERY);
			ps.setString(1, field);
			ps.setString(2, table);
			ps.setString(3, getLibrary(table));
			rs = ps.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			StatementFactory.close(rs, ps);
		}

		return 0;
	}

	public Timestamp getCurrentTimestamp() {//per eseguire low-level la query  'select CURRENT_TIMESTAMP from sysibm.sysdummy1'
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = StatementFactory.newReadOnlyPreparedStatement(String.format("select CURRENT_TIMESTAMP from %1$s",getSysDummy()));
			rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return rs.getTimestamp(1);
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			StatementFactory.close(rs, ps);
		}
		return null;
	}

	/**
	 * this method returns the java class type for the given object (Table and Field) or null if the type is not valid
	 */
	public Class<?> getGalileoDataType(String table, String field) {
		// INTEGER, SMALLINT, DATE and other unlisted codes fall through to null.
		switch (getSqlType(table, field)) {
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
			return String.class;
		case Types.TIMESTAMP:
			return Timestamp.class;
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.NUMERIC:
			return BigDecimal.class; 
		default:
			return null;
		}
	}

	/**
	 * The library of the first *FILE found on *LIBL is cached, so the order of the library list
	 * decides which library wins. Misses are not cached, so each later call searches again.
	 */
	public String getLibrary(String fileName) {
		fileName = fileName.toUpperCase();
		if (!cache.containsKey(fileName)) {
			try {
				ObjectList libFiles = new ObjectList(StatementFactory.getAS400(), "*LIBL", fileName, "*FILE");
				
				ObjectDescription[] filterFiles = libFiles.getObjects(-1, 0);
				libFiles.close();
				if (filterFiles.length > 0) {
					cache.put(fileName, filterFiles[0].getLibrary());
				}else{
					System.err.println("Libreria non trovata per il file "+fileName); //"Library not found for file "
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}

		}
		
		String lib = cache.get(fileName);
		
		// An empty string rather than null, so getFullFileName gives the bare file name for an
		// unresolved file.
		return lib==null?"":lib;
	}

	public String getSysDummy() {
		return getFullFileName("SYSIBM","SYSDUMMY1");
	}
	
	public String getSqlTypeInfo() {
		return getFullFileName("SYSIBM","SQLTYPEINFO");
	}
	
	public String getidentityValLocal(){
		return "select "+IDENTITY_VAL_LOCAL+" from "+getSysDummy();
	}
	
	public String getDefaultConfigurationLibrary() {
		return PalmaxPlatform.getInstance().getPalmaxSchema();
	}

	public String getWorkFileLibrary() {
		return PalmaxPlatform.getInstance().getTemporaryFileSchema();
	}

	/**
	 * ("", "T1") gives T1; ("LIB", "T1") gives LIB.T1.
	 */
	public String getFullFileName(String library, String fileName) {
		if (library.isEmpty()) {
			return fileName;
		}

		return library + FILE_LIBRARY_SEPARATOR + fileName;
	}

	public String getFileLibrarySeparator() {
		return FILE_LIBRARY_SEPARATOR;
	}

	/**
	 * Any SQLException returns false, the same result as finding no matching row.
	 */
	public boolean existsTable(String schema, String table) {
		PreparedStatement st = null;
		ResultSet rs = null;
		
		try {
			st = StatementFactory.newReadOnlyPreparedStatement("select * from qsys2.systables where TABLE_SCHEMA = ? and TABLE_NAME = ? ");
			st.setString(1, schema.toUpperCase());
			st.setString(2, table.toUpperCase());
			rs = st.executeQuery();
			if (!rs.next()) {
				return false;
			} 
				
		} catch (SQLException e) {
			if(e.getErrorCode() == -204 || e.getErrorCode() == 204) {
				return false;
			}
			return false;
		} finally {
			StatementFactory.close(rs, st);
		}
		
		return true;
	}
	
	/**
	 * On error code 204 or -204 it instead looks for a table in that schema in QSYS2.SYSTABLES, so
	 * in that path a schema with no tables counts as absent.
	 */
	public boolean existsSchema(String schema) {
		PreparedStatement st = null;
		PreparedStatement st1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		
		try {
			st = StatementFactory.newReadOnlyPreparedStatement("select * from qsys2.sysschemas where schema_name = ?");
			st.setString(1, schema.toUpperCase());
			rs = st.executeQuery();
			if (!rs.next()) {
				return false;
			}
			else{
				return true;
			}
		} catch (SQLException e) {
			if(e.getErrorCode() == -204 || e.getErrorCode() == 204) {
				try {
					st1 = StatementFactory.newReadOnlyPreparedStatement("select distinct table_schema from qsys2.systables where table_schema = ?");
					st1.setString(1, schema.toUpperCase());
					rs1 = st1.executeQuery();
					if (!rs1.next()) {
						return false;
					} 
					else{
						return true;
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
					return false;
				} finally {
					StatementFactory.close(rs1, st1);
				}
			}
			else{
				e.printStackTrace();
				return false;
			}
		} finally {
			StatementFactory.close(rs, st);
		}
	}
	
	/**
	 * Single quotes are doubled to fit inside the SQL literal, and the length passed is that of
	 * the unescaped text: for example CHGJOB gives call qcmdexc('CHGJOB', 6).
	 */
	public static boolean storeProcExec(String storeProc) {
		Statement st = null;
		
		try {
			st = StatementFactory.newStatement();
			st.execute(String.format("call qcmdexc('%s', %d)", storeProc.replace("'", "''"), storeProc.length()));
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			StatementFactory.close(st);
		}
		
		return true;
	}
}
