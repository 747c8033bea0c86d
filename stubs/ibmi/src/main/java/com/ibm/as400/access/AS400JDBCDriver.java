package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import standin.ibmi.StandInDatabase;

/**
 * Stand-in of the IBM Toolbox JDBC driver: jdbc:as400://system URLs are answered by the stand-in
 * database, after the user and password are checked against its user profiles.
 */
public class AS400JDBCDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new AS400JDBCDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		if (!StandInDatabase.checkSignon(info.getProperty("user"), info.getProperty("password")))
			throw new SQLException("Password or user ID is not correct", "08004");
		return StandInDatabase.connect();
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:as400:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Always an empty array in this stub, whereas the IBM Toolbox driver describes its
		// connection properties here.
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 20;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
