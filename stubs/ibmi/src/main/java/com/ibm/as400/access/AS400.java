package com.ibm.as400.access;

import java.sql.SQLException;

import standin.ibmi.StandInDatabase;

/**
 * Stand-in of the IBM Toolbox AS400 object: the sign-on is checked against the user profiles of
 * the stand-in database (standin.ibmi.StandInDatabase).
 */
public class AS400 {

	private final String systemName;
	private final String userId;
	private final String password;

	public AS400(String systemName, String userId, String password) {
		this.systemName = systemName;
		this.userId = userId;
		this.password = password;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getUserId() {
		return userId == null ? null : userId.toUpperCase();
	}

	public boolean validateSignon() throws SQLException {
		return StandInDatabase.checkSignon(userId, password);
	}

	public void disconnectAllServices() {
		// the stand-in keeps no open service connections
	}
}
