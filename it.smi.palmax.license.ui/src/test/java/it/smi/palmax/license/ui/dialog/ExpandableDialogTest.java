/*
 * Drives the proxy dialog without blocking, inside the display's data-binding realm. It checks
 * that the OK button follows the form's validation and that OK copies the form into the model. The
 * find helper walks the shell's widget tree, and button picks a button by its exact label or
 * returns null.
 */
package it.smi.palmax.license.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class ExpandableDialogTest {

	/**
	 * Opening without blocking lets the test work the widgets and press the buttons itself.
	 */
	static class TestDialog extends ExpandableDialog {
		TestDialog() {
			super(null, "Proxy", "Connessione al repository licenze");
			setBlockOnOpen(false);
		}

		boolean okEnabled() {
			return getButton(IDialogConstants.OK_ID).isEnabled();
		}
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				find((Composite) c, type, found);
		}
		return found;
	}

	private static Button button(TestDialog dialog, String text) {
		for (Button b : find(dialog.getShell(), Button.class, new ArrayList<Button>()))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	@Test
	public void proxyFormValidationAndModel() {
		Display display = Display.getDefault();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			TestDialog dialog = new TestDialog();
			dialog.open();
			assertTrue(dialog.okEnabled());
			dialog.buttonPressed(666);
			assertTrue(button(dialog, "<< No proxy") != null);
			List<Text> texts = find(dialog.getShell(), Text.class, new ArrayList<Text>());
			// The last three text fields in tree order are taken as address, user and password, so
			// a text field added after them would shift these picks.
			Text address = texts.get(texts.size() - 3), user = texts.get(texts.size() - 2), pwd = texts.get(texts.size() - 1);
			assertFalse(dialog.okEnabled());
			address.setText("proxy");
			assertFalse(dialog.okEnabled());
			address.setText("http://proxy.example.com:8080");
			assertTrue(dialog.okEnabled());

			Button auth = button(dialog, "Authentication");
			auth.setSelection(true);
			// setSelection fires no selection event, so the listener is triggered by hand to make
			// credentials required.
			auth.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertFalse(dialog.okEnabled());
			user.setText("mario");
			assertFalse(dialog.okEnabled());
			pwd.setText("segreta");
			assertTrue(dialog.okEnabled());
			// The last octet, 300, is above 255, so OK turns off; the valid address with a port
			// turns it back on.
			address.setText("10.0.0.300");
			assertFalse(dialog.okEnabled());
			address.setText("10.0.0.30:3128");
			assertTrue(dialog.okEnabled());

			dialog.buttonPressed(IDialogConstants.OK_ID);
			assertEquals("10.0.0.30:3128", dialog.getModel().getAddress());
			assertTrue(dialog.getModel().isUsingAuthentication());
			assertEquals("mario", dialog.getModel().getUser());
			assertEquals("segreta", dialog.getModel().getPassword());

			TestDialog closed = new TestDialog();
			closed.open();
			// The second press closes the proxy section again, so pressing OK leaves the model
			// null.
			closed.buttonPressed(666);
			closed.buttonPressed(666);
			assertTrue(button(closed, "Use proxy >>") != null);
			closed.buttonPressed(IDialogConstants.OK_ID);
			assertNull(closed.getModel());
		});
	}
}
