package com.ibm.as400.access;

import java.sql.SQLException;
import java.util.List;

import standin.ibmi.StandInDatabase;

/**
 * Stand-in of the IBM Toolbox ObjectList: every object of that name and type in the library (or in
 * each library of *LIBL, in order), from the stand-in database.
 */
public class ObjectList {

	private final AS400 system;
	private final String library;
	private final String name;
	private final String type;

	public ObjectList(AS400 system, String library, String name, String type) {
		this.system = system;
		this.library = library;
		this.name = name;
		this.type = type;
	}

	/** length -1 gives every object from listOffset on. */
	public ObjectDescription[] getObjects(int length, int listOffset) throws SQLException {
		List<String> libs = StandInDatabase.find(library, name, type);
		int end = length < 0 ? libs.size() : Math.min(libs.size(), listOffset + length);
		ObjectDescription[] objects = new ObjectDescription[Math.max(0, end - listOffset)];
		for (int i = 0; i < objects.length; i++)
			objects[i] = new ObjectDescription(system, libs.get(listOffset + i), name.toUpperCase(), type);
		return objects;
	}

	/** Nothing stays open in the stand-in between calls, so there is nothing to release. */
	public void close() {
	}
}
