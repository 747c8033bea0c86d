/*
 * Hands out JDBC statements on the JDBC connection of the iSeries connection that
 * ConnectionFactory reports as current at call time. It also closes them, logging errors instead
 * of throwing them. Nothing is cached, so a new login or a switch of the current connection takes
 * effect on the next call.
 */
package it.smi.palmax.sqlutility.jdbc;

import it.smi.palmax.connection.ConnectionFactory;
import it.smi.palmax.remoting.iseries.connection.IConnectionISeries;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import com.ibm.as400.access.AS400;

/**
 * Crea gli statement JDBC sulla connessione iSeries corrente di ConnectionFactory.
 * Gli statement in sola lettura danno result set forward-only e read-only.
 */
public class StatementFactory {

	private static final Logger log = Logger.getLogger(StatementFactory.class);

	/**
	 * The cast fails with ClassCastException when the current connection does not implement
	 * IConnectionISeries.
	 */
	private static IConnectionISeries getCurrentConnection() {
		return (IConnectionISeries) ConnectionFactory.getInstance().getCurrentISeriesConnection();
	}

	public static AS400 getAS400() {
		return getCurrentConnection().getConnection();
	}

	public static Statement newStatement() throws SQLException {
		// getJDBCConnection can throw SQLException; ISeriesConnection does so when it is not
		// logged in.
		return getCurrentConnection().getJDBCConnection().createStatement();
	}

	public static Statement newReadOnlyStatement() throws SQLException {
		return getCurrentConnection().getJDBCConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public static PreparedStatement newPreparedStatement(String sql) throws SQLException {
		return getCurrentConnection().getJDBCConnection().prepareStatement(sql);
	}

	public static PreparedStatement newReadOnlyPreparedStatement(String sql) throws SQLException {
		return getCurrentConnection().getJDBCConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Chiude result set e statement; i null vengono ignorati.
	 */
	public static void close(ResultSet rs, Statement st) {
		// The result set is closed before its statement, and a failure here is only logged, so the
		// statement is still closed.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.error("Errore in chiusura result set", e);
			}
		}
		close(st);
	}

	public static void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				log.error("Errore in chiusura statement", e);
			}
		}
	}
}
