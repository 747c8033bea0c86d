package it.smi.palmax.configuration;

import it.smi.palmax.client.jpa.service.connection.ConnectionProviderInfoClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;

/**
 * Classe singleton che contiene tutte le informazioni relative all'ambiente di lavoro e alle fasi di implementazione del software
 */
public class PalmaxPlatform {
	
	/**
	 * Each constant's code is the exact text matched against the configured runtime environment.
	 */
	public enum Environment{
		WORK("WORK"),PTF("PTF"),CUSTOMER("CUSTOMER"),NSRPTF("NSRPTF");
		
		private String code;
		
		Environment(String aCode){
			code=aCode;
		}
		
		@Override
		public String toString(){
			return code;
		}		
		
		/**
		 * Matching ignores case. A null or unrecognised code returns null rather than throwing.
		 */
		public static Environment fromString(String code){
			if(code!=null){
				for(Environment ev: Environment.values()){
					if(code.equalsIgnoreCase(ev.code)){
						return ev;
					}
				}
			}
			return null;
		}	
	}
	
	private String temporaryFileSchema=null;
	
	private String palmaxSchema;
	private String rcpLibrary;
	private String userLibrary;
	private String advanceRcpLibrary;
	private Environment runtimeEnvironment;
	
	private final long targetCriticalLevel=201403111830L;
	
	private final Logger log=Logger.getLogger(PalmaxPlatform.class);
	
	private final String PALMAX_PROPERTIES = "palmax.properties";
	private final String CONFIG_PALMAX_PARAMETER = "-configPalmax";
	private final String LOCAL_RESOURCE = "/resources/config.properties";
	
	public static final String JPA_SCHEMA_PROPERTY = "hibernate.default_schema";
	
	/**
	 * Created eagerly when the class loads, so the configuration is read once, before the first
	 * getInstance call.
	 */
	private static PalmaxPlatform ourInstance = new PalmaxPlatform();

	public static PalmaxPlatform getInstance() {
		return ourInstance;
	}

	private PalmaxPlatform() {
		Properties aProp=new Properties();
		try (InputStream is = getResourceProperties()) {
			// The source is chosen by getResourceProperties. Values are trimmed and upper-cased
			// before being stored.
			aProp.load(is);
			palmaxSchema=aProp.getProperty(PropertiesConstants.LIBRERIA_DATI_PALMAX).trim().toUpperCase();
			rcpLibrary=aProp.getProperty(PropertiesConstants.LIBRERIA_RCP).trim().toUpperCase();
			runtimeEnvironment=Environment.fromString(aProp.getProperty(PropertiesConstants.AMBIENTE_DI_ESECUZIONE).trim().toUpperCase());
			userLibrary=aProp.getProperty(PropertiesConstants.LIBRERIA_UTENTE);
			// Optional key. The user library stays null when it is not configured.
			if(userLibrary!=null){
				userLibrary=userLibrary.trim().toUpperCase();
			}
			advanceRcpLibrary=aProp.getProperty(PropertiesConstants.LIBRERIA_ANTICIPI_RCP);
			if(advanceRcpLibrary!=null){
				advanceRcpLibrary=advanceRcpLibrary.trim().toUpperCase();
			} else {
				// libreria anticipi di default se non configurata
				advanceRcpLibrary = "S801136RAN";
			}
		} catch (IOException e) {
			// A load failure is only logged. The singleton is still built, with its fields left
			// null.
			log.error(e);
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Ritorna il nome della libreria dati Palmax utilizzata
	 * @return nome della libreria
	 */
	public String getPalmaxSchema() {
		return palmaxSchema;
	}
	
	/**
	 * Ritorna il nome della libreria rcp utilizzata
	 * @return il nome della libreria
	 */
	public String getRcpLibrary() {
		return rcpLibrary;
	}
	
	/**
	 * ritorna il nome della libreria dei files temporanei di lavoro
	 * @return il nome della libreria, null se non ancora impostata
	 */
	public String getTemporaryFileSchema(){
		return temporaryFileSchema;
	}
	
	/**
	 * Write-once. A second call throws even if it passes the same value. Passing null leaves the
	 * field unset, so a later call can still set it.
	 */
	public void setTemporaryFileSchema(String tempFileSchema) throws Exception{
		if(temporaryFileSchema==null){
			temporaryFileSchema=tempFileSchema;
		} else {
			throw new Exception("Temporaries workfile library already initialized");
		}
	}

	/**
	 * Ritorna il nome della libreria utente utilizzata
	 * @return il nome della libreria
	 */
	public String getUserLibrary() {
		return userLibrary;
	}
	
	/**
	 * Ritorna la libreria dove sono presenti le rcp per gli anticipi
	 * @return il nome della libreria
	 */
	public String getAdvanceLibrary(){
		return advanceRcpLibrary;
	}
	
	/**
	 * Ritorna l'ambiente di esecuzione corrente del programma
	 * @return l'ambiente definito nel file di configurazione
	 */
	public Environment getCurrentRuntimeEnvironment(){
		return runtimeEnvironment;
	}
	
	/**
	 * Livello critico di riferimento per il programma
	 * @return il livello critico come long
	 */
	public long getTargetCriticaLevel(){
		return targetCriticalLevel;
	}
	
	/**
	 * Lookup order: the file named after -configPalmax, then palmax.properties in the install
	 * folder, then the bundled classpath resource. Exceptions from the first two just move on to
	 * the next source.
	 */
	private InputStream getResourceProperties(){
		InputStream is = null;
		
		try{
			is = getPropertiesFromConfigParameters();
		}
		catch(Exception e){
			is = null;
		}
		
		if(is != null)
			return is;
		
		try{
			is = getPropertiesFromLocalInstall();
		}
		catch(Exception e){
			is = null;
		}
		
		if(is != null)
			return is;
				
		return getLocalResource();
	}
	
	private InputStream getPropertiesFromLocalInstall(){
		
		String installFolderURL = Platform.getInstallLocation().getURL().getFile();
		
		String objectFilenameStr = installFolderURL + File.separator + PALMAX_PROPERTIES;

		File objectFile = new File(objectFilenameStr);
		
		// A missing path or a directory yields null, so the caller tries the next source.
		if(objectFile.exists() && !objectFile.isDirectory()){
		
			try {
				return new FileInputStream(objectFile);
			} catch (FileNotFoundException e) {
				return null;
			}
		
		}
		
		return null;
		
	}
	
	private InputStream getPropertiesFromConfigParameters(){
		String objectFilenameStr = null;
		
		String[] args = Platform.getCommandLineArgs();
		
		for (int i = 0; i < args.length; i++) {
			// The file name is the argument that follows the flag. Only the first occurrence is
			// used.
			if(args[i].equals(CONFIG_PALMAX_PARAMETER)){
				objectFilenameStr = args[i+1];
				break;
			}
		}
		
		if(objectFilenameStr != null){
		
			File objectFile = new File(objectFilenameStr);
			
			if(objectFile.exists() && !objectFile.isDirectory()){
			
				try {
					return new FileInputStream(objectFile);
				} catch (FileNotFoundException e) {
					return null;
				}
			
			}
		
		} 
		
		return null;
		
	}
	
	private InputStream getLocalResource(){
		return getClass().getResourceAsStream(LOCAL_RESOURCE);
	}
	
	/**
	 * Ritorna le properties di Hibernate per il DB AS400
	 * @param aSchema Schema DB da utilizzare
	 * @return Map contenente le properties di Hibernate
	 */
	public static Map<String,String> getHibernateAS400Properties(String aSchema){
		
		Map<String,String> hibernateProperties = new HashMap<String,String>();
		// The bundle is read on every call and copied into a new map, so callers may modify the
		// result.
		ResourceBundle bundle = ResourceBundle.getBundle("resources/hibernateAS400");
		
		for (String propertyKey : bundle.keySet()) {
			hibernateProperties.put(propertyKey, bundle.getString(propertyKey));
		}
		
		// Put after the bundle entries, so the given schema and provider always override any
		// bundle values for these keys.
		hibernateProperties.put(JPA_SCHEMA_PROPERTY, aSchema);
		
		ConnectionProviderInfoClient connectionProvider = ConnectionProviderInfoClient.getInstance();
		
		hibernateProperties.put(connectionProvider.getProviderPropertyName(), connectionProvider.getProviderClassCanonicalName());
		
		return hibernateProperties;		
	}
	
	/**
	 * Ritorna le properties di Hibernate per il DB AS400 utilizzando lo schema dati Palmax configurato
	 * @return Map contenente le properties di Hibernate.
	 */
	public static Map<String,String> getHibernateAS400Properties(){
		
		return getHibernateAS400Properties(getInstance().getPalmaxSchema());
		
	}

}
