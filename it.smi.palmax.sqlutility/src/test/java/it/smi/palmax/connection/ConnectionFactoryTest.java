/*
 * Exercises ConnectionFactory against the system prepared by StandIn. It covers the default
 * connection, reuse of a cached connection with new credentials, requests that no provider
 * accepts, the login request fired when no default exists, and object lookups. Tests that change
 * the shared connection restore it, so later tests find it logged in.
 */
package it.smi.palmax.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.smi.connection.iseries.utils.CheckObjectUtils;
import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.events.LoginRequestEvent;
import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.event.EventManager;
import it.smi.palmax.sqlutility.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectionFactoryTest {

	public static class LoginListener {
		final List<LoginRequestEvent> requests = new ArrayList<LoginRequestEvent>();

		public void onLoginRequest(@javax.event.Observes LoginRequestEvent event) {
			requests.add(event);
		}
	}

	@Test
	public void defaultConnectionLogsInAndFillsProfile() throws Exception {
		IConnection conn = StandIn.login();
		ConnectionFactory factory = ConnectionFactory.getInstance();
		// The logged-in default connection must also be the current iSeries connection.
		assertSame(conn, factory.getDefaultConnection());
		assertSame(conn, factory.getCurrentISeriesConnection());
		Profile profile = conn.getProfile();
		assertEquals("PALMAX", profile.getUserName());
		assertEquals("PALMAXDAT", profile.getDataLibraryName());
		assertEquals(StandIn.SERIAL, profile.getAsSerial());
		assertEquals(List.of("QSYS2", "PALMAXDAT", "PALMAXRCP", "QGPL"), profile.getUserLibraryList());
		// login keeps the profile's defaults
		assertEquals("dd/MM/yyyy", profile.getDateFormat());
		assertEquals(",", profile.getDecimalSeparator());
		assertEquals(".", profile.getThousandSeparator());
	}

	@Test
	public void cachedConnectionTakesNewCredentials() throws Exception {
		IConnection conn = StandIn.login();
		ConnectionFactory factory = ConnectionFactory.getInstance();
		try {
			// With the same system and user, the factory hands back the cached object and logs it
			// in again with the wrong password, so it ends unauthenticated with a reason in its
			// messages. The finally block logs back in for the other tests.
			assertSame(conn, factory.createDefaultConnection(StandIn.SYSTEM, "palmax", "Sbagliata", ConnectionType.User));
			assertEquals("Sbagliata", conn.getPassword());
			assertFalse(conn.isAuthenticate());
			assertFalse(conn.getMessages().isEmpty());
		} finally {
			assertSame(conn, StandIn.login());
		}
		assertTrue(conn.isAuthenticate());
	}

	@Test
	public void noProviderAcceptingCachesNothing() throws Exception {
		StandIn.login();
		ConnectionFactory factory = ConnectionFactory.getInstance();
		// The empty system name fails the provider's canCreate, and the only registered provider
		// is of User type, so neither name is cached.
		factory.createConnection("", StandIn.USER, StandIn.PASSWORD, "EMPTY_SYSTEM", ConnectionType.User);
		factory.createConnection(StandIn.SYSTEM, StandIn.USER, StandIn.PASSWORD, "APPSERVER", ConnectionType.ApplicationServer);
		assertNull(factory.getConnection("EMPTY_SYSTEM"));
		assertNull(factory.getConnection("APPSERVER"));
		assertNull(factory.getCurrentApplicationServerConnection());
		try {
			// A fresh factory holds no cached default, so the empty user reaches validation and
			// must be named in the error.
			new ConnectionFactory().createDefaultConnection(StandIn.SYSTEM, "", StandIn.PASSWORD, ConnectionType.User);
			fail("default connection with an empty user");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("l'utente ''"));
		}
	}

	@Test
	public void missingDefaultFiresLoginRequest() {
		LoginListener listener = new LoginListener();
		EventManager.registerObserver(listener);
		try {
			// A fresh factory has no default, so asking for it returns null and fires exactly one
			// login request.
			assertNull(new ConnectionFactory().getDefaultConnection());
			assertEquals(1, listener.requests.size());
		} finally {
			// Removed in finally, so later events do not reach this listener.
			EventManager.removeObserver(listener);
		}
	}

	@Test
	public void objectsExistOnTheSystem() throws Exception {
		StandIn.login();
		StandIn.execute("create table if not exists PALMAXRCP.OSM323(ID int)");
		assertTrue(CheckObjectUtils.checkObjExistence("OSM323", "*FILE"));
		// A lower-case name is still found when the library is given, and the table exists only in
		// PALMAXRCP, so the PALMAXDAT lookup fails.
		assertTrue(CheckObjectUtils.checkObjExistence("osm323", "PALMAXRCP", "*FILE"));
		assertFalse(CheckObjectUtils.checkObjExistence("OSM323", "PALMAXDAT", "*FILE"));
		assertTrue(CheckObjectUtils.checkObjExistence("GET_INDEX", "*PGM"));
		assertFalse(CheckObjectUtils.checkObjExistence("OSM999", "*FILE"));
		assertFalse(CheckObjectUtils.checkObjExistence("", "*FILE"));
	}
}
