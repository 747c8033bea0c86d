/*
 * Holds the Italian user-interface texts as public static String fields, which callers read
 * directly by name. The fields are not final, so any code can replace a text at run time, and
 * every later reader then sees the new value.
 */
package it.smi.palmax.license.ui;

public class Labels {
	public static String code = "Codice";
	
	public static String demo = "Visione";
	public static String description = "Descrizione";
	public static String environment = "Ambiente";
	public static String environmentDetail = "Dettaglio";
	public static String expiration = "Scadenza";
	public static String expired = "Scaduto";
	public static String expiredPlural = "Scaduti";
	public static String installingDownloadedLicense = "Installo la licenza scaricata";
	public static String msgChoiceError = "Sono stati riscontrati degli errori durante l'elaborazione della scelta effettuata.";
	public static String msgDoAtLeastOneSelection = "Effettuare almeno una selezione.";
	public static String msgErrorInstallingLicense = "Si è verificato un errore durante l'installazione della licenza.";
	/**
	 * The embedded newline splits this message into two lines wherever the text is shown.
	 */
	public static String msgProblemsRetrievingModuleList = "Problemi nel reperimento dell'elenco dei moduli da servizio remoto.\nLa lista presentata potrebbe non essere aggiornata.";
	public static String msgNoOtherModules = "Non esistono ulteriori moduli.";
	public static String msgSuccessulOperation = "Operazione terminata con successo.";
	public static String module = "Modulo";
	public static String modules = "Moduli";
	public static String pool = "Pool";
	public static String proxyHttpSettings = "Impostazioni proxy HTTP";
	public static String rental = "Noleggio";
	public static String requestLink = "Richiesta acquisto";
	public static String requestOtherModules = "Richiedi altri moduli";
	public static String sell = "Vendita";
	
	public static String attention = "Attenzione";
	public static String connectionTroubles = "Problemi di connessione";
	public static String expiring = "In scadenza";
	public static String filter = "Filtra";
	public static String filterModifiedData = "Filtra dati modificati";
	public static String error = "Errore";
	public static String ok = "Ok";
	public static String online = "Online";
	public static String open = "Apri";
	public static String operationInProgress = "Operazione in corso";
	public static String reset = "Reset";
	public static String update = "Aggiorna";
	/**
	 * The anchor tags around one word suit a widget that parses <a> markup, such as an SWT Link; a
	 * plain Label would show the tags literally.
	 */
	public static String moreinfoinwiki = "Per maggiori informazioni fare riferimento alla <a>guida</a> Fiscality (Wiki)";
	public static String reason = "Causale";
	public static String requestedField = "Campo obbligatorio";
	public static String operationNotEnabled = "Operazione non abilitata";
	public static String operationNotDone = "Operazione non eseguita";
}
