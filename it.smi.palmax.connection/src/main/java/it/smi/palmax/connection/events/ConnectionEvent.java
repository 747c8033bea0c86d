/*
 * Event payload that carries whether a connection is established; the flag is set once, in the
 * constructor.
 */
package it.smi.palmax.connection.events;

public class ConnectionEvent {
	
	private boolean isConnected = false;
	
	public ConnectionEvent(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	
}
