/*
 * Points a Jersey client configuration at the proxy described by a ProxyData and picks one of two
 * ways to authenticate. With NTLM, the credentials go into an Apache credentials provider scoped
 * to the proxy host. Otherwise they go into Jersey's own proxy username and password properties.
 * Whenever a proxy is given, the Apache connector is installed, because the credentials-provider
 * property is specific to that connector.
 */
package it.smi.palmax.restutils;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.glassfish.jersey.apache.connector.ApacheClientProperties;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;

public class JerseyClientConfigHelper {

	/**
	 * Changes clientConfig in place, and the proxy URI is the string form of proxy.url.
	 */
	public static void configureProxy(ClientConfig clientConfig, ProxyData proxy) {
		// A null proxy leaves the configuration and its connector untouched.
		if (proxy==null) return;
		
		clientConfig.property(ClientProperties.PROXY_URI, proxy.url.toString());
		
		if (proxy.auth != null) {
			if (proxy.ntlm) {
				final CredentialsProvider credsProvider = new BasicCredentialsProvider();
			    // The scope limits the credentials to the NTLM scheme at the proxy host and port,
			    // in any realm; a URL without an explicit port gives -1, which AuthScope reads as
			    // any port.
			    final AuthScope ntlmAuthScope = new AuthScope(
			        proxy.url.getHost(),
			        proxy.url.getPort(),
			        AuthScope.ANY_REALM,
			        "NTLM");
			    // Workstation and domain are left null, and the char[] password is turned into a
			    // String.
			    final Credentials credentials = new NTCredentials(
			    	proxy.auth.getUserName(),
			         String.valueOf(proxy.auth.getPassword()),
			         null,
			         null);
			    			    
			    credsProvider.setCredentials(ntlmAuthScope, credentials);
			    clientConfig.property(ApacheClientProperties.CREDENTIALS_PROVIDER, credsProvider);
			    // The request body is buffered so the connector can send it again during the
			    // multi-step NTLM handshake.
			    clientConfig.property(ClientProperties.REQUEST_ENTITY_PROCESSING,
			        RequestEntityProcessing.BUFFERED);
			    
			    
			} else {
				clientConfig.property(ClientProperties.PROXY_USERNAME, proxy.auth.getUserName());
				clientConfig.property(ClientProperties.PROXY_PASSWORD,
						 String.valueOf(proxy.auth.getPassword()));
			}
				
		    
		}
		clientConfig.connectorProvider(new ApacheConnectorProvider());

	
	}
}
