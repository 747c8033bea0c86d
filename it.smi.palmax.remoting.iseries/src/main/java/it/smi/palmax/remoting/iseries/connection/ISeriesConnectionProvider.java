/*
 * Creates ISeriesConnection objects for user-type connections and decides from the system name and
 * user alone whether it can serve a request.
 */
package it.smi.palmax.remoting.iseries.connection;

import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.connection.interfaces.IConnectionProvider;

/**
 * Fornisce le connessioni utente al sistema iSeries; registrato sull'extension point
 * it.smi.palmax.connection.ISeriesConnectionProvider.
 */
public class ISeriesConnectionProvider implements IConnectionProvider {

	@Override
	public IConnection createConnection(String systemName, String user, String password) {
		return new ISeriesConnection(systemName, user, password);
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.User;
	}

	@Override
	public boolean canCreate(String systemName, String user, String password) {
		// Both system and user must be non-null and non-empty; the password is not checked here
		// and is left to login.
		return systemName != null && !systemName.isEmpty() && user != null && !user.isEmpty();
	}

	@Override
	public String getName() {
		return "iSeries";
	}
}
