/*
 * Checks how the enums convert to and from codes. Every FieldType survives toString followed by
 * fromString, and unknown codes give null for some enums but an exception for the filter
 * operators. It also checks that LevelType authorization compares levels and that MMCategory
 * entries report their group.
 */
package it.smi.palmax.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.smi.palmax.enums.Enums.AggregateFunctionType;
import it.smi.palmax.enums.Enums.FieldType;
import it.smi.palmax.enums.Enums.LevelType;
import it.smi.palmax.enums.Enums.MMCategory;
import it.smi.palmax.enums.Enums.MMCategoryGroup;

import org.junit.Test;

public class EnumsTest {

	@Test
	public void codesRoundTrip() {
		for (FieldType t : FieldType.values())
			assertEquals(t, FieldType.fromString(t.toString()));
		// A lowercase z is accepted as the timestamp code, and null input gives null rather than
		// an exception.
		assertEquals(FieldType.timestamp, FieldType.fromString("z"));
		assertNull(FieldType.fromString("Q"));
		assertNull(FieldType.fromString(null));
		// An empty string is the code of NONE for aggregate functions, while TotalType needs "00"
		// and gives null for an empty string.
		assertEquals(AggregateFunctionType.NONE, AggregateFunctionType.fromString(""));
		assertNull(TotalType.fromString(""));
		assertEquals(TotalType.NONE, TotalType.fromString("00"));
	}

	@Test
	public void filterOperatorsThrowOnUnknownCode() {
		assertEquals(FilterOperator.Between, FilterOperator.fromString("bt"));
		assertEquals(Enums.FilterOperator.InSet, Enums.FilterOperator.fromString("IN"));
		// Both FilterOperator types throw a RuntimeException with the same message for an unknown
		// code and for null; null appears in the message as the text null.
		for (String code : new String[] { "XX", null }) {
			try {
				FilterOperator.fromString(code);
				throw new AssertionError();
			} catch (RuntimeException e) {
				assertEquals("operatore " + code + " inesistente", e.getMessage());
			}
			try {
				Enums.FilterOperator.fromString(code);
				throw new AssertionError();
			} catch (RuntimeException e) {
				assertEquals("operatore " + code + " inesistente", e.getMessage());
			}
		}
	}

	@Test
	public void levelsAndCategories() {
		// A code with trailing characters, "3x", still maps to COMPANY.
		assertEquals(LevelType.COMPANY, LevelType.fromString("3x"));
		// authorized(a, b) holds when a is at or above b: COMPANY covers USER and USER covers
		// itself, but USER does not cover COMPANY.
		assertTrue(LevelType.authorized(LevelType.COMPANY, LevelType.USER));
		assertTrue(LevelType.authorized(LevelType.USER, LevelType.USER));
		assertFalse(LevelType.authorized(LevelType.USER, LevelType.COMPANY));
		assertEquals(MMCategoryGroup.cgLevelHeader, MMCategory.cQueryDefaultChanged.getCategoryGroup());
		// MMCategories is indexed by position, and entry 41 belongs to the field group.
		assertEquals(MMCategoryGroup.cgFieldGroup, MMCategory.MMCategories[41].getCategoryGroup());
	}
}
