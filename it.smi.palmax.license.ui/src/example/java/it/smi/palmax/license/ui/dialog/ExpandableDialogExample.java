/*
 * Opens ExpandableDialog with a Model whose address is preset, inside the default data-binding
 * realm of the SWT display. It prints the return code and the model after the dialog closes.
 */
package it.smi.palmax.license.ui.dialog;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;

/**
 * Esempio: apre la finestra con un modello dato e stampa il modello alla chiusura.
 */
public class ExpandableDialogExample {

	public static void main(String[] args) {
		Display display = Display.getDefault();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			ExpandableDialog dialog = new ExpandableDialog(null, "Proxy",
					"Il repository delle licenze non risponde. Usare un proxy?");
			ExpandableDialog.Model model = new ExpandableDialog.Model();
			model.setAddress("http://proxy.example.com:8080");
			dialog.setModel(model);
			// open blocks until the dialog closes.
			int code = dialog.open();
			System.out.println("return code " + code + ", model " + dialog.getModel());
		});
		// The display is disposed only after the realm block has returned.
		display.dispose();
	}
}
