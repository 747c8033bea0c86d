package com.ibm.as400.access;

import java.sql.SQLException;
import java.util.List;

import standin.ibmi.StandInDatabase;

/**
 * Stand-in of the IBM Toolbox ObjectDescription: an object named by library (or *LIBL), name and
 * type, looked up in the stand-in database.
 */
public class ObjectDescription {

	private final String library;
	private final String name;
	private final String type;

	public ObjectDescription(AS400 system, String library, String name, String type) {
		this.library = library;
		this.name = name;
		this.type = type;
	}

	public boolean exists() throws SQLException {
		return !StandInDatabase.find(library, name, type).isEmpty();
	}

	/** For *LIBL, the first library of the list that holds the object. */
	public String getLibrary() {
		if (!"*LIBL".equalsIgnoreCase(library))
			return library;
		try {
			List<String> found = StandInDatabase.find(library, name, type);
			return found.isEmpty() ? library : found.get(0);
		} catch (SQLException e) {
			return library;
		}
	}
}
