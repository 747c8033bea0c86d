/*
 * Plugin factory that declares its connection type and uses canCreate to decide which credentials
 * it accepts.
 */
package it.smi.palmax.connection.interfaces;

import it.smi.palmax.connection.constants.ConnectionType;

public interface IConnectionProvider {
	
	public IConnection createConnection(String systemName, String user, String password);

	public ConnectionType getConnectionType();
	
	public boolean canCreate(String systemName, String user, String password);

	public String getName();
	
}
