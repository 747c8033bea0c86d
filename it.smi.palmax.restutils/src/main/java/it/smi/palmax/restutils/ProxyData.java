/*
 * Carries a proxy URL, credentials and a flag that selects NTLM over plain proxy authentication.
 */
package it.smi.palmax.restutils;

import java.net.PasswordAuthentication;
import java.net.URL;

public final class ProxyData {
	public final URL url;
	/**
	 * A null value means the proxy needs no authentication.
	 */
	public final PasswordAuthentication auth;	
	public final boolean ntlm;
	
	public ProxyData(URL url, PasswordAuthentication auth, boolean ntlm) {
		super();
		this.url = url;
		this.auth = auth;
		this.ntlm = ntlm;
	}
}
