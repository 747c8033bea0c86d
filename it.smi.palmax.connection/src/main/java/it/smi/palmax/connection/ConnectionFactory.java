/*
 * Keeps one process-wide cache of named connections, built from the providers that
 * ConnectionManager discovers. createConnection takes the first provider whose type matches and
 * which accepts the credentials, caches its connection under a name, and refreshes the credentials
 * when a cached one is reused. createConnection and getConnection also record the last
 * Operator/User connection as the current iSeries one and the last ApplicationServer one
 * separately. getDefaultConnection fires a login request when no default exists yet. All state
 * sits in plain fields and a HashMap of the single instance, with no synchronization.
 */
package it.smi.palmax.connection;

import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.events.LoginRequestEvent;
import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.connection.interfaces.IConnectionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.event.Event;

public class ConnectionFactory {

	private static final String DEFAULT_CONNECTION = "DEFAULT_CONNECTION";

	/**
	 * Maps a name to its connection and to the type of the provider that made it; getConnection
	 * uses that type to choose which current field to update.
	 */
	private final Map<String, ConnectionContainer> cachedConnections = new HashMap<String, ConnectionContainer>();
	private IConnection currentISeriesConnection = null;
	private IConnection currentApplicationServerConnection = null;
	private IConnection defaultConnection = null;
	
	private final Event<LoginRequestEvent> loginRequestEvent = new Event<LoginRequestEvent>();
	
	protected ConnectionFactory() {}
	
	public static ConnectionFactory getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private static class SingletonHolder {
		private static final ConnectionFactory INSTANCE = new ConnectionFactory();
	}

	/**
	 * Caches under the fixed name DEFAULT_CONNECTION, so a repeat call reuses that entry and only
	 * updates its credentials.
	 * Throws when no provider accepts the credentials.
	 */
	public IConnection createDefaultConnection(String system, String user, String password, ConnectionType type) throws Exception {
		createConnection(system, user, password, DEFAULT_CONNECTION, type);
		// createConnection returns silently when no provider matches, so this lookup is the only
		// sign of failure.
		if (!cachedConnections.containsKey(DEFAULT_CONNECTION))
			throw new Exception("Nessun provider di connessione " + type + " accetta il sistema '" + system + "' e l'utente '" + user + "'");
		defaultConnection = cachedConnections.get(DEFAULT_CONNECTION).getConnection();
		return defaultConnection;
	}

	public void createConnection(String system, String user, String password, String connectionName, ConnectionType type) throws Exception {

		// A cached name skips the provider search even if its stored type differs from the
		// requested one; the current field set below then follows the requested type, not the
		// cached one.
		if (!cachedConnections.containsKey(connectionName)) {
			List<IConnectionProvider> connectionProviders = ConnectionManager.getInstance().getConnections();

			for (IConnectionProvider connProv : connectionProviders) {
				// Provider order from ConnectionManager decides which provider wins when several
				// accept the same credentials.
				if (connProv.getConnectionType() == type && connProv.canCreate(system, user, password)) {
					IConnection conn = connProv.createConnection(system, user, password);
					cachedConnections.put(connectionName, new ConnectionContainer(conn, connProv.getConnectionType()));
					break;
				}
			}
		}

		ConnectionContainer connCont = cachedConnections.get(connectionName);
		
		if (connCont != null) {
			IConnection conn = connCont.getConnection();
			// System and password compare exactly and the user ignoring case; for example, a
			// cached "admin" against a requested "ADMIN" with the same system and password leaves
			// the credentials untouched.
			if (!conn.getSystem().equals(system) ||
				!conn.getUserLogin().toUpperCase().equals(user.toUpperCase()) ||
				!conn.getPassword().equals(password)) {
				conn.changeLoginCredential(system, user, password);
			}
			// ftp and any other type leave both current fields unchanged.
			switch (type) {
			case Operator:
			case User:
				currentISeriesConnection = conn;
				break;
			case ApplicationServer:
				currentApplicationServerConnection = conn;
				break;
			case ftp:
				break;
			default:
				break;
			}
		}

	}

	public IConnection getConnection(String connectionName) {
		ConnectionContainer reqConnCont = cachedConnections.get(connectionName);
		if (reqConnCont == null) return null;
		// Fetching by name also makes that connection current for its type, so later getCurrent
		// calls return it.
		switch (reqConnCont.getType()) {
		case Operator:
		case User:
			currentISeriesConnection = reqConnCont.getConnection();
			break;
		case ApplicationServer:
			currentApplicationServerConnection = reqConnCont.getConnection();
			break;
		case ftp:
			break;
		default:
			break;
		}
		return reqConnCont.getConnection();
	}
	
	public IConnection getCurrentISeriesConnection() {
		return currentISeriesConnection;
	}

	public IConnection getCurrentApplicationServerConnection() {
		return currentApplicationServerConnection;
	}

	public IConnection getDefaultConnection() {
		// Returns defaultConnection as it stands after the event is fired, which is still null
		// unless createDefaultConnection ran in the meantime.
		if (defaultConnection == null) {
			LoginRequestEvent event = new LoginRequestEvent();
			loginRequestEvent.fire(event);
		}
		return defaultConnection;
	}

	public void disconnectAll() {
		// Entries stay in the cache after they are disconnected.
		for (ConnectionContainer conn : cachedConnections.values()) {
			conn.getConnection().disconnect();
		}
	}

	private class ConnectionContainer {
		
		private final IConnection connection;
		private final ConnectionType type;
		
		public ConnectionContainer(IConnection connection, ConnectionType type) {
			this.connection = connection;
			this.type = type;
		}
		
		public IConnection getConnection() {
			return connection;
		}
		
		public ConnectionType getType() {
			return type;
		}
	}
}
