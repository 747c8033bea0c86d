/*
 * Posts a JSON request with the serial, the licence version and the VAT number of each data
 * library to the repository's license path. On a 200 answer it installs the returned modules
 * through LicenseManager.installLicense, then shows a success or error dialog on the given shell.
 * Errors are both shown and returned, so a caller can check the outcome without reading the
 * dialog.
 */
package it.smi.palmax.license.ui;

import it.smi.palmax.license.LicenseManager;
import it.smi.palmax.restutils.ProxyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONObject;

/**
 * Aggiornamento della licenza dal repository remoto.
 */
public class LicenseUI {

	private static final Logger log = Logger.getLogger(LicenseUI.class);

	/**
	 * Chiede al repository la licenza del sistema, la installa e comunica l'esito all'utente.
	 *
	 * @return gli errori riscontrati; vuota se l'operazione e' andata a buon fine
	 */
	public static List<String> update(Shell shell, String asSerial, String licenseVersion,
			Map<String, String> dataLibrariesVatNumbers, ProxyData proxy) {
		List<String> errors = new ArrayList<>();
		try {
			JSONObject request = new JSONObject().put("serial", asSerial).put("licenseVersion", licenseVersion)
					.put("vatNumbers", new JSONObject(dataLibrariesVatNumbers));
			Response response = LicenseManager.getInstance().getLicenseRepoTarget(proxy).path("license")
					.request(MediaType.APPLICATION_JSON).post(Entity.json(request.toString()));
			String body = response.readEntity(String.class);
			// Any status other than 200 is recorded as the status followed by the body, such as
			// "403 ...", and nothing is installed.
			if (response.getStatus() != Response.Status.OK.getStatusCode()) {
				errors.add(String.format("%d %s", response.getStatus(), body));
			} else {
				// A 200 body must be an object with a modules array, whose elements need
				// environment and module and may have an expiry.
				LicenseManager.installLicense(asSerial, licenseVersion, new JSONObject(body).getJSONArray("modules"));
			}
		} catch (Exception e) {
			log.error(Labels.msgErrorInstallingLicense, e);
			// String.valueOf turns a null exception message into the text null instead of failing.
			errors.add(String.valueOf(e.getMessage()));
		}
		if (errors.isEmpty()) {
			// The dialog blocks until it is closed, so update returns only after that.
			MessageDialog.openInformation(shell, Labels.update, Labels.msgSuccessulOperation);
		} else {
			MessageDialog.openError(shell, Labels.error,
					String.format("%s%n%n%s", Labels.msgErrorInstallingLicense, String.join("\n", errors)));
		}
		return errors;
	}
}
