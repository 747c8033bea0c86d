package it.smi.palmax.client.jpa.service.connection;

import org.apache.log4j.Logger;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Client per la comunicazione con il provider.
 */
public class ConnectionProviderInfoClient {

	private final Logger logger = Logger.getLogger(ConnectionProviderInfoClient.class);
	
	/**
	 * The holder class is loaded only on the first getInstance call, giving lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class SingletonHolder { 
		public static ConnectionProviderInfoClient instance = new ConnectionProviderInfoClient();
	}
	  
	public static ConnectionProviderInfoClient getInstance() {
		return SingletonHolder.instance;
	}
	
	private ConnectionProviderInfoClient() {
		/* nop. */
	}

	/**
	 * @return il nome della proprieta' del provider di connessione
	 */
	public String getProviderPropertyName() {
		if (isWorkbenchPresent()) {
			ISourceProviderService sp = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		    ISourceProvider spp = sp.getSourceProvider(Consts.PROPERTY);
		    if (spp == null) {
		    	logger.error("Nessun servizio di fornitura informazioni connessione Jpa registrato");
		    	return null;
		    }
		    // Returns null if the provider's state has no entry for this key.
		    return (String) spp.getCurrentState().get(Consts.PROPERTY);
		} else {
			return "hibernate.connection.provider_class";			
		}
	}

	/**
	 * @return il nome canonico della classe del provider di connessione
	 */
	public String getProviderClassCanonicalName() {
		if (isWorkbenchPresent()) {
			ISourceProviderService sp = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		    ISourceProvider spp = sp.getSourceProvider(Consts.NAME);
		    if (spp == null) {
		    	logger.error("Nessun servizio di fornitura informazioni connessione Jpa registrato");
		    	return null;
		    }
		    return (String) spp.getCurrentState().get(Consts.NAME);
		} else {
			return "it.smi.palmax.client.jpa.service.connection.hibernateimpl.provider.Provider";
		}
	}
	
	/**
	 * @return true se l'instanza di RCP corrente e' presente.
	 */
	private boolean isWorkbenchPresent() {
		// PlatformUI.getWorkbench throws when no workbench is running, so any exception means
		// plain Java mode and the getters fall back to fixed Hibernate values.
		try {
			PlatformUI.getWorkbench();
		    return true;
		} catch (Exception e) {
		    return false;
		}
	}

	/**
	 * @return true se il servizio di fornitura informazioni connessione e' registrato.
	 */
	public boolean hasServiceRegistered() {
		// This method assumes a running workbench; unlike the getters, it has no fallback.
		ISourceProviderService sp = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
	    // Only the PROPERTY provider is checked, so NAME may still be unregistered.
	    ISourceProvider spp = sp.getSourceProvider(Consts.PROPERTY);
	    if (spp == null) {
	    	return false; 
	    }
        return true; 
	}
}
