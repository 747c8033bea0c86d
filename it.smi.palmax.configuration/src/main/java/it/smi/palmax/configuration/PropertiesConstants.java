/*
 * Property keys read from the loaded configuration file to set the library names and the runtime
 * environment.
 */
package it.smi.palmax.configuration;

public interface PropertiesConstants {
	
	public final static String LIBRERIA_RCP = "LibreriaRcp";
	public final static String LIBRERIA_DATI_PALMAX = "LibreriaDatiPalmax";
	public final static String LIBRERIA_UTENTE = "LibreriaUtente";
	/**
	 * Optional key: when it is missing, a built-in default library is used instead.
	 */
	public final static String LIBRERIA_ANTICIPI_RCP = "LibreriaAnticipiRcp";
	public final static String AMBIENTE_DI_ESECUZIONE = "AmbienteDiEsecuzione";

}
