package it.smi.palmax.restutils;

import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ProxyDataProvider {
	
	private static final Logger logger = Logger.getLogger(ProxyDataProvider.class);
	
	/**
	 * Any failure during the lookup, including a repoAddress that does not parse, is logged and
	 * treated as if no proxy were configured.
	 */
	public static ProxyData getFromSystemForAddress(String repoAddress) {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference<?> reference = context.getServiceReference(IProxyService.class);

		String proxyAddr = null;
		String user = null;
		String pwd=null;
		String port=null;
		logger.debug("reperisco impostazioni proxy per connessioni rest");
		if (reference != null) {
			IProxyService service = (IProxyService) context.getService(reference);
			try {
				logger.debug(new StringBuilder("reperisco proxy per url ").append(repoAddress).toString());
				URL u = new URL(repoAddress);
				// An empty array means no proxy applies to this address; only the first entry is
				// used.
				IProxyData[] data = service.select(u.toURI());
				if (data.length > 0) {
					IProxyData d = data[0];
					proxyAddr = d.getHost();
					port = String.valueOf(d.getPort());
					logger.debug(String.format("reperito proxy %s porta %s", proxyAddr, port));
					if (d.isRequiresAuthentication()) {						
						user = d.getUserId();
						pwd=d.getPassword();
						System.out.println(new StringBuilder("proxy con autenticazione ").append(user).toString());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("errore in reperimento impostazioni proxy ", e);
			} finally {
				// Releases the service whether the lookup succeeded or not, which balances the
				// getService call.
				context.ungetService(reference);
			}
		}
		
		if (proxyAddr!=null && !proxyAddr.isEmpty()) {
			URL proxyUrl=null;
			PasswordAuthentication proxyAuth=null;
			if (port!=null && !port.isEmpty()) {
				// For example, host "proxy.local" with port 8080 becomes "proxy.local:8080".
				proxyAddr=String.format("%s:%s", proxyAddr, port);
			}
			// funziona solo se il protocollo è già presente, altrimenti
			// si ritenta prefissando l'indirizzo con "http://"
			boolean tryAddingProtocol=false;
			try {
				proxyUrl=new URL(proxyAddr);
			} catch (MalformedURLException ex) {
				// "host:porta" viene letto come protocollo sconosciuto "host"
				if (ex.getMessage().contains("no protocol") || ex.getMessage().contains("unknown protocol")) tryAddingProtocol=true;
				else {
					proxyUrl=null;
					logger.error("Non riesco a costruire un URL dalle preferenze del proxy", ex);
				}
			}
			if (tryAddingProtocol) {
				try {
				proxyUrl=new URL(new StringBuilder("http://").append(proxyAddr).toString());
				} catch (MalformedURLException ex) {
					proxyUrl=null;
					logger.error("Non riesco a prefissare l'indirizzo del proxy col protocollo", ex);
				}
			}
			// When any of these is missing, auth stays null and the client sets only the proxy
			// URI.
			if (proxyUrl!=null && user!=null && !user.isEmpty() && pwd!=null && !pwd.isEmpty()) {
				proxyAuth=new PasswordAuthentication(user, pwd.toCharArray());
			}
			// The NTLM flag is always false here, so callers always take the plain username and
			// password path.
			return new ProxyData(proxyUrl, proxyAuth, false);
		}
		return null;
	}
	
	
	
}
