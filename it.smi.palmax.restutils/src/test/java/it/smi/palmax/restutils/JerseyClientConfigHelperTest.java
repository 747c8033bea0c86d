/*
 * Checks how JerseyClientConfigHelper.configureProxy fills a Jersey ClientConfig from a ProxyData.
 * Plain proxy credentials go into Jersey's proxy properties, NTLM credentials go into an Apache
 * credentials provider, and a null proxy changes nothing. Each test starts from a fresh
 * ClientConfig.
 */
package it.smi.palmax.restutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.PasswordAuthentication;
import java.net.URL;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.glassfish.jersey.apache.connector.ApacheClientProperties;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.junit.Test;

public class JerseyClientConfigHelperTest {

	/**
	 * One user and password, shared by both credential tests and read back from the config.
	 */
	private static final PasswordAuthentication AUTH = new PasswordAuthentication("mario", "segreta".toCharArray());

	@Test
	public void plainProxyCredentials() throws Exception {
		ClientConfig config = new ClientConfig();
		JerseyClientConfigHelper.configureProxy(config, new ProxyData(new URL("http://proxy.local:3128"), AUTH, false));
		assertEquals("http://proxy.local:3128", config.getProperty(ClientProperties.PROXY_URI));
		assertEquals("mario", config.getProperty(ClientProperties.PROXY_USERNAME));
		assertEquals("segreta", config.getProperty(ClientProperties.PROXY_PASSWORD));
		assertNull(config.getProperty(ApacheClientProperties.CREDENTIALS_PROVIDER));
		// The helper is expected to install the Apache connector as well.
		assertTrue(config.getConnectorProvider() instanceof ApacheConnectorProvider);
	}

	@Test
	public void ntlmProxyCredentials() throws Exception {
		ClientConfig config = new ClientConfig();
		JerseyClientConfigHelper.configureProxy(config, new ProxyData(new URL("http://proxy.local:3128"), AUTH, true));
		// In NTLM mode the user name must not appear as a Jersey proxy property; only the
		// credentials provider carries it.
		assertNull(config.getProperty(ClientProperties.PROXY_USERNAME));
		CredentialsProvider creds = (CredentialsProvider) config.getProperty(ApacheClientProperties.CREDENTIALS_PROVIDER);
		// Credentials are scoped to the proxy's host and port with the NTLM scheme, so the same
		// port on another host gets none.
		NTCredentials nt = (NTCredentials) creds.getCredentials(new AuthScope("proxy.local", 3128, AuthScope.ANY_REALM, "NTLM"));
		assertEquals("mario", nt.getUserName());
		assertEquals("segreta", nt.getPassword());
		assertNull(creds.getCredentials(new AuthScope("other", 3128, AuthScope.ANY_REALM, "NTLM")));
	}

	@Test
	public void noProxyLeavesConfigAlone() {
		ClientConfig config = new ClientConfig();
		JerseyClientConfigHelper.configureProxy(config, null);
		assertNull(config.getProperty(ClientProperties.PROXY_URI));
	}
}
