/*
 * Exercises Profile: the defaults of its typed values, clearing, a Java serialization round trip,
 * and the rule that library names must come from the user library list. It also covers department
 * lookup and colour components, and isModuleActive blocking until the active modules are set.
 */
package it.smi.palmax.connection.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.smi.palmax.connection.CompanySpecialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProfileTest {

	@Test
	public void typedValuesWithDefaults() {
		Profile profile = new Profile();
		assertEquals("", profile.getUserName());
		assertEquals("dd/MM/yyyy", profile.getDateFormat());
		assertEquals(",", profile.getDecimalSeparator());
		assertEquals("", profile.getCompanySpecialization());
		// fromString turns a code into a CompanySpecialization and gives null for an unknown code;
		// the profile stores the specialization and returns its code.
		profile.setCompanySpecialization(CompanySpecialization.fromString("4"));
		assertEquals("4", profile.getCompanySpecialization());
		assertNull(CompanySpecialization.fromString("9"));

		// The version is stored as an Integer under the key GALILEO_VERSION.
		profile.setGalileoVersion(7);
		assertEquals(Integer.valueOf(7), profile.getGalileoVersion());
		// a value of another type reads as null
		assertNull(profile.get("GALILEO_VERSION", String.class));
		// After clear, the typed values are gone, and the department and VAT number collections
		// are empty rather than null.
		profile.clear();
		assertNull(profile.getGalileoVersion());
		assertTrue(profile.getDepartments().isEmpty());
		assertTrue(profile.getDataLibrariesVatNumbers().isEmpty());
		// the user library list is back too, so the library-name setters still answer
		profile.setCommonLibraryName("PALMAXDAT");
		assertEquals("", profile.getCommonLibraryName());
	}

	@Test
	public void profileSerializes() throws Exception {
		Profile profile = new Profile();
		// The round trip goes through an in-memory stream. The copy keeps the user library list,
		// and its wait for active modules still works after reading.
		profile.setUserLibraryList(new ArrayList<String>(Arrays.asList("PALMAXDAT")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(profile);
		Profile copy = (Profile) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(Arrays.asList("PALMAXDAT"), copy.getUserLibraryList());
		copy.setActiveModules(Arrays.asList("CG"));
		assertTrue(copy.isModuleActive("CG"));
	}

	@Test
	public void librariesOnlyFromUserLibraryList() {
		Profile profile = new Profile();
		profile.setUserLibraryList(Arrays.asList("PALMAXDAT", "PERS01"));
		// The name is trimmed before it is checked against the user library list. A name outside
		// the list is ignored, so the getter gives an empty string.
		profile.setPersonalizationsLibraryName(" PERS01 ");
		assertEquals("PERS01", profile.getPersonalizationsLibraryName());
		profile.setCommonLibraryName("OTHER");
		assertEquals("", profile.getCommonLibraryName());
	}

	@Test
	public void departmentsAndColours() {
		Profile profile = new Profile();
		// The int array holds the red, green and blue components. One negative component, the -1
		// here, makes the red and blue getters of that department return null as well.
		Department red = new Department(1, "R1", "U", "Rosso", new int[] { 255, 0, 0 }, "S", 2, null);
		Department none = new Department(2, "N1", "U", "Senza", new int[] { 255, -1, 0 }, "S", 2, null);
		profile.addDepartment(red);
		profile.addDepartment(none);
		// Lookup uses the department code, the second constructor argument, not the numeric id; an
		// unknown code gives null.
		assertSame(none, profile.getDepartmentFromID("N1"));
		assertNull(profile.getDepartmentFromID("X"));
		assertEquals(Integer.valueOf(255), red.getColorRedValue());
		assertNull(none.getColorRedValue());
		assertNull(none.getColorBlueValue());
	}

	@Test
	public void activeModulesReadersWaitUntilSet() throws Exception {
		Profile profile = new Profile();
		// isModuleActive blocks until setActiveModules is called. The reader runs on the common
		// pool so the test thread can check that it is still waiting after 200 ms.
		CompletableFuture<Boolean> reader = CompletableFuture.supplyAsync(() -> profile.isModuleActive("CG"));
		Thread.sleep(200);
		assertFalse(reader.isDone());
		profile.setActiveModules(Arrays.asList("CG", "MG"));
		// The 5 second bound stops a missed wake-up from hanging the test.
		assertTrue(reader.get(5, TimeUnit.SECONDS));
		assertFalse(profile.isModuleActive("XX"));

		// Expiry is checked against its own list, separate from the active modules: MG is expired
		// while CG is not.
		profile.setExpiredModules(Arrays.asList("MG"));
		assertTrue(profile.isExpired("MG"));
		assertFalse(profile.isExpired("CG"));
	}
}
