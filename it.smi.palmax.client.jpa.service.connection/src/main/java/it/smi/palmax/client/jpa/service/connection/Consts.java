package it.smi.palmax.client.jpa.service.connection;

/**
 * Identificativi delle proprieta' del provider di connessione.
 */
public class Consts {
	
	/** Identificativo propreità property. */
	public static final String PROPERTY = "ConnectionProviderProperty";
	
	/** Identificativo proprieta' name. */
	public static final String NAME = "ConnectionProviderClassName";
}
