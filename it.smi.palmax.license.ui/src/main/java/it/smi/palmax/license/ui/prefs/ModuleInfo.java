/*
 * Holds one module code and its expiry date, and asks LicenseManager whether that date counts as
 * expired.
 */
package it.smi.palmax.license.ui.prefs;

import it.smi.palmax.license.LicenseManager;

import java.util.Date;

class ModuleInfo {

	String code;

	Date expireDate;

	public ModuleInfo(String code, Date expireDate) {
		this.code = code;
		this.expireDate = expireDate;
	}

	// il modulo è scaduto
	public boolean isExpired() {
		return LicenseManager.isExpired(this.expireDate);
	}
}
