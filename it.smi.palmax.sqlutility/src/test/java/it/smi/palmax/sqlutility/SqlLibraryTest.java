/*
 * Checks SqlLibrary, IdGenerator and the content-assist queries of SqlLibraryUtils against tables
 * created once before the tests. The CUSTOMERS columns cover string, decimal and timestamp types.
 * ORDERS exists in two libraries of the list, and CUSTARTICLES shares the CUS prefix with
 * CUSTOMERS.
 */
package it.smi.palmax.sqlutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlLibraryTest {

	@BeforeClass
	public static void login() throws Exception {
		StandIn.login();
		StandIn.execute("create table if not exists PALMAXDAT.CUSTOMERS(NAME varchar(30), AMOUNT decimal(11, 2), CREATED timestamp)");
		// PALMAXRCP comes before QGPL in the library list, so file lookups for ORDERS must return
		// PALMAXRCP.
		StandIn.execute("create table if not exists PALMAXRCP.ORDERS(ID int)");
		StandIn.execute("create table if not exists QGPL.ORDERS(ID int)");
		StandIn.execute("create table if not exists QGPL.CUSTARTICLES(ID int)");
	}

	@Test
	public void qualifiedNames() {
		SqlLibrary lib = SqlLibrary.getInstance();
		// Configuration names are upper-cased and qualified with PALMAXDAT whether or not the
		// object exists.
		assertEquals("PALMAXDAT.GET_INDEX", lib.getConfigurationLibraryName("get_index"));
		assertEquals("PALMAXDAT.NOTLISTED", lib.getConfigurationLibraryName("notlisted"));
		// first library of *LIBL that holds the file
		assertEquals("PALMAXRCP.orders", lib.getFileLibraryName("orders"));
		assertEquals("QSYS2.SYSCOLUMNS", lib.getSysColumns());
		// A file found in no library comes back unqualified and unchanged.
		assertEquals("NOFILE", lib.getFileLibraryName("NOFILE"));
	}

	@Test
	public void columnTypesAndTimestamp() {
		SqlLibrary lib = SqlLibrary.getInstance();
		assertEquals(String.class, lib.getGalileoDataType("CUSTOMERS", "NAME"));
		assertEquals(BigDecimal.class, lib.getGalileoDataType("CUSTOMERS", "AMOUNT"));
		assertEquals(Timestamp.class, lib.getGalileoDataType("CUSTOMERS", "CREATED"));
		assertNull(lib.getGalileoDataType("CUSTOMERS", "MISSING"));
		// An unknown file gives SQL type 0 rather than an exception.
		assertEquals(0, lib.getSqlType("NOFILE", "NAME"));
		assertNotNull(lib.getCurrentTimestamp());
	}

	@Test
	public void tablesAndSchemas() {
		SqlLibrary lib = SqlLibrary.getInstance();
		assertTrue(lib.existsTable("palmaxdat", "customers"));
		assertFalse(lib.existsTable("palmaxdat", "orders"));
		assertTrue(lib.existsSchema("palmaxrcp"));
		assertFalse(lib.existsSchema("NOLIB"));
	}

	@Test
	public void clCommandsThroughQcmdexc() throws Exception {
		assertTrue(SqlLibrary.storeProcExec("SNDMSG MSG('Prova d''invio') TOUSR(PALMAX)"));
		// Text that is not a CL command returns false. The newest COMMAND_LOG row must still be
		// the valid command, with its doubled quote kept unchanged.
		assertFalse(SqlLibrary.storeProcExec("12345"));
		try (PreparedStatement ps = StatementFactory.newReadOnlyPreparedStatement("select COMMAND from STANDIN.COMMAND_LOG order by ID desc");
				ResultSet rs = ps.executeQuery()) {
			assertTrue(rs.next());
			assertEquals("SNDMSG MSG('Prova d''invio') TOUSR(PALMAX)", rs.getString(1));
		}
	}

	@Test
	public void freeIdsFromGetIndex() {
		// Both "0" and an empty value take the next index, so two calls give first and first plus
		// 1. ORDERS is expected to start at 1, and a non-zero value such as 42 comes back as
		// given.
		BigDecimal first = IdGenerator.getFreeID("CUSTOMERS", "0");
		assertEquals(first.add(BigDecimal.ONE), IdGenerator.getFreeID("CUSTOMERS", ""));
		assertEquals(BigDecimal.ONE, IdGenerator.getFreeID("ORDERS", "0"));
		assertEquals(new BigDecimal("42"), IdGenerator.getFreeID("CUSTOMERS", "42"));
	}

	@Test
	public void contentAssistQueries() throws Exception {
		try (PreparedStatement ps = StatementFactory.newReadOnlyPreparedStatement(SqlLibraryUtils.queries.SQL_TABLE_CONTENT_ASSIST)) {
			// The prefix CUS must match only CUSTOMERS, even though CUSTARTICLES also starts with
			// it.
			ps.setString(1, "CUS");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("CUSTOMERS", rs.getString(1));
				assertFalse(rs.next());
			}
		}
		try (PreparedStatement ps = StatementFactory.newReadOnlyPreparedStatement(SqlLibraryUtils.queries.SQL_FIELD_CONTENT_ASSIST_FILTER)) {
			// The four placeholders take table, empty text, table and column, and only NAME must
			// come back.
			ps.setString(1, "CUSTOMERS");
			ps.setString(2, "");
			ps.setString(3, "CUSTOMERS");
			ps.setString(4, "NAME");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("NAME", rs.getString(1));
				assertFalse(rs.next());
			}
		}
	}
}
