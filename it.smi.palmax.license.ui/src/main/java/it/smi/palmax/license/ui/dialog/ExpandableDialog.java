/*
 * Shows a question dialog with a title and message, plus an extra button that adds or removes a
 * proxy settings group below the standard buttons. The group (address, authentication checkbox,
 * user, password) is rebuilt on every expansion: a new DataBindingContext binds its widgets to a
 * Model, validators decorate invalid fields, and OK is disabled while any binding reports an
 * error. If setModel is called before the shell is created, the group opens already expanded and
 * filled from that model. After OK, getModel returns the bound model only when the group was
 * expanded; otherwise it returns null.
 */
package it.smi.palmax.license.ui.dialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.AggregateValidationStatus;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExpandableDialog extends IconAndMessageDialog
{

	/**
	 * Modello dati.
	 */
	public static class Model implements PropertyChangeListener
	{

		/**
		 * Each setter passes null as the old value, so PropertyChangeSupport fires even when the
		 * value does not change. Only a null set to null is skipped; booleans are boxed and always
		 * fire.
		 */
		private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
		private String address;
		private boolean usingAuthentication;
		private String user;
		private String password;

		public String getAddress()
		{
			return address;
		}

		public void setAddress(String address)
		{
			this.address = address;
			firePropertyChange("address", null, address);
		}

		public boolean isUsingAuthentication()
		{
			return usingAuthentication;
		}

		public void setUsingAuthentication(boolean usingAuthentication)
		{
			this.usingAuthentication = usingAuthentication;
			firePropertyChange("usingAuthentication", null, usingAuthentication);
		}

		public String getUser()
		{
			return user;
		}

		public void setUser(String user)
		{
			this.user = user;
			firePropertyChange("user", null, user);
		}

		public String getPassword()
		{
			return password;
		}

		public void setPassword(String password)
		{
			this.password = password;
			firePropertyChange("password", null, password);
		}

		public void addPropertyChangeListener(PropertyChangeListener listener)
		{
			propertyChangeSupport.addPropertyChangeListener(listener);
		}

		public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
		{
			propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener)
		{
			propertyChangeSupport.removePropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
		{
			propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
		}

		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
		{
			propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}

		/**
		 * Re-fires events from another bean under this model's own source, so a Model registered
		 * as a listener relays those changes to its own listeners.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			propertyChangeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		}

		@Override
		public String toString()
		{
			return String.format("Model[address=%s, usingAuthentication=%b, user=%s, password=%s]", address,
			        usingAuthentication, user, password);
		}
	}

	private static final String NOT_EXPANDED_STATE_LABEL = "Use proxy >>";
	private static final String EXPANDED_STATE_LABEL = "<< No proxy";
	/**
	 * Custom button id that buttonPressed routes to the toggle instead of the superclass handling
	 * used for OK and Cancel.
	 */
	private static final int PROXY_BUTTON_ID = 666;

	private final String title;
	/**
	 * True only while the proxy group exists; bindingContext, expansionComposite and the widget
	 * fields are valid only in that state.
	 */
	private boolean expanded = false;
	private DataBindingContext bindingContext;
	private Button btnExpand;
	private Composite expansionComposite;
	private Label lblUser;
	private Label lblPwd;
	private Text txtAddress;
	private Text txtUser;
	private Text txtPwd;
	private Model model;
	private Button btnAuth;
	/**
	 * Kept so the checkbox listener can re-run the user and password validators when
	 * authentication is switched.
	 */
	private Binding userBinding;
	private Binding pwdBinding;
	private Label invisibleLabel;

	/**
	 * Crea la finestra di dialogo.
	 *
	 * @param parentShell
	 *            la finestra chiamente.
	 * @param dialogTitle
	 *            il titolo della finestra.
	 * @param message
	 *            il messaggio da mostrare all'utente.
	 *
	 */
	public ExpandableDialog(Shell parentShell, String dialogTitle, String message)
	{
		super(parentShell);
		this.title = dialogTitle;
		// message is the protected field inherited from IconAndMessageDialog that
		// createMessageArea shows.
		this.message = message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	@Override
	protected Image getImage()
	{
		return getQuestionImage();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(title);

		// Window.create calls configureShell, so the model must be set before the dialog is
		// created or opened for this automatic expansion to happen.
		if (model != null)
		{
			// se modello è dato, ho bisogno di "espandere" alla sua attivazione
			// (se espanso dimensione corretta alla prima visualizzazione; non
			// lo
			// impostiamo usisng set size perché la finestra non ancora vicibile
			shell.addShellListener(new ShellAdapter()
			{
				@Override
				public void shellActivated(ShellEvent e)
				{
					// expanded is still false here, so this call expands the group and fills the
					// checkbox from the given model. The listener then removes itself so that
					// later activations do not toggle again.
					toggleProxyInfoArea();
					shell.removeShellListener(this);
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The superclass adds OK and Cancel first; the proxy button comes after them and is not
		// the default button.
		super.createButtonsForButtonBar(parent);

		btnExpand = createButton(parent, PROXY_BUTTON_ID, NOT_EXPANDED_STATE_LABEL, false);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(final int buttonId)
	{
		if (buttonId == PROXY_BUTTON_ID)
		{
			toggleProxyInfoArea();
		}
		else
		{
			// non so come impostarlo in toggle, quindi lo faccio qui
			if (buttonId == OK && !expanded)
			{
				model = null;
			}
			// The superclass handles OK and Cancel, which close the dialog.
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Toggle la visibilità dell'area delle informazioni riguardanti il proxy.
	 */
	private void toggleProxyInfoArea()
	{
		Point windowSize = getShell().getSize();

		if (expanded)
		{
			expanded = false;
			btnExpand.setText(NOT_EXPANDED_STATE_LABEL);
			userBinding = null;
			pwdBinding = null;
			// The binding context is disposed before the composite so the bindings stop observing
			// widgets before those widgets are disposed.
			bindingContext.dispose();
			bindingContext = null;
			expansionComposite.dispose();
			expansionComposite = null;
			// Dropping the model makes the next expansion start from a fresh Model created in
			// initDataBindings.
			model = null;
		}
		else
		{
			expanded = true;
			btnExpand.setText(EXPANDED_STATE_LABEL);
			// The group is added to the shell's top composite after its existing children, so it
			// appears below the button bar.
			expansionComposite = createExpansionComposite((Composite) getContents());
		}

		// Only the height follows the preferred size, and it only grows on expand and only shrinks
		// on collapse. For example, a 400-pixel-tall window whose preferred height after expanding
		// is 560 gets diffY = 160 and becomes 560 tall. If the user had already enlarged it to
		// 600, diffY = -40 and the size stays as it is.
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int diffY = newSize.y - windowSize.y;

		if ((expanded && diffY > 0) || (!expanded && diffY < 0))
		{
			getShell().setSize(new Point(windowSize.x, windowSize.y + diffY));
		}
	}

	/**
	 * Crea l'area delle informazioni riguardanti il proxy.
	 *
	 * @param parent
	 *            genitore del componente.
	 * @return il componente UI.
	 */
	private Composite createExpansionComposite(Composite parent)
	{
		Group composite = new Group(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		composite.setText("Proxy data");

		// The two columns give four rows: address label and field, checkbox and hidden label, user
		// label and field, password label and field.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 7;
		composite.setLayout(layout);

		Label lbl;
		lbl = new Label(composite, SWT.NONE);
		lbl.setText("Address ([scheme://]domain[:port])");

		txtAddress = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(txtAddress);

		btnAuth = new Button(composite, SWT.CHECK);
		btnAuth.setText("Authentication");
		btnAuth.setSelection(model != null ? model.isUsingAuthentication() : false);
		btnAuth.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Enabling or disabling the fields alone would leave stale error decorations.
				// Pushing the target values to the model again re-runs the validators, which read
				// the checkbox state.
				toggleProxyAuthentication(btnAuth.getSelection());
				if (userBinding != null)
				{
					userBinding.updateTargetToModel();
				}
				if (pwdBinding != null)
				{
					pwdBinding.updateTargetToModel();
				}
			}
		});

		// Fills the cell next to the checkbox and serves as the target that receives the
		// aggregated validation status in initDataBindings.
		invisibleLabel = new Label(composite, SWT.NONE);
		// per i messaggi di errori
		invisibleLabel.setVisible(false);

		lblUser = new Label(composite, SWT.NONE);
		lblUser.setText("User");

		txtUser = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(txtUser);

		lblPwd = new Label(composite, SWT.NONE);
		lblPwd.setText("Password");

		txtPwd = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(txtPwd);

		// btnAuth was already set from the same model flag above. Without a model, both paths give
		// false, so the fields start disabled.
		toggleProxyAuthentication(model != null ? model.isUsingAuthentication() : btnAuth.getSelection());

		// The bindings must exist before validationStatusChanged, which iterates bindingContext.
		bindingContext = initDataBindings();

		// Sets the OK button from the initial binding statuses, because the change listener only
		// reacts to later changes.
		validationStatusChanged();

		return composite;
	}

	/**
	 * Toggle l'area dei campi di testo per l'autenticazione.
	 *
	 * @param selection
	 *            true se le impostazioni del proxy richiedono autenticazione,
	 *            false altrimenti.
	 */
	private void toggleProxyAuthentication(boolean selection)
	{
		lblUser.setEnabled(selection);
		txtUser.setEnabled(selection);
		lblPwd.setEnabled(selection);
		txtPwd.setEnabled(selection);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// create composite
		final Composite composite = new Composite(parent, SWT.NONE);

		// createMessageArea adds the image and the message labels, which fill the two columns set
		// below.
		createMessageArea(composite);

		// create layout
		final GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData childData = new GridData(GridData.FILL_BOTH);
		childData.horizontalSpan = 2;
		// Keeps the message area from absorbing extra height, so resizes in toggleProxyInfoArea go
		// to the proxy group.
		childData.grabExcessVerticalSpace = false;
		composite.setLayoutData(childData);
		composite.setFont(parent.getFont());

		return composite;
	}

	/**
	 * Ottiene il modello dati.
	 *
	 * @return il modello dati.
	 */
	public Model getModel()
	{
		// Returns null after OK with the group collapsed, after a collapse, or when no model was
		// set and the group was never expanded.
		return model;
	}

	/**
	 * Imposta il modello dati.
	 *
	 * @param model
	 *            il modello dati.
	 */
	public void setModel(final Model model)
	{
		this.model = model;
	}

	protected DataBindingContext initDataBindings()
	{
		// protezione se il modello è null
		if (model == null)
		{
			// A new Model is created here when none is set, so after any expansion getModel
			// returns a non-null, bound model.
			model = new Model();
		}

		DataBindingContext cx = new DataBindingContext();
		IObservableValue txtAddressObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAddress);
		IObservableValue modelAddressObserveValue = BeanProperties.value(Model.class, "address").observe(model);
		UpdateValueStrategy targetToModelStrategy = new UpdateValueStrategy();
		// The validator runs on the raw text before it reaches the model; a failed check leaves
		// the model unchanged and decorates the field.
		targetToModelStrategy.setAfterGetValidator(new IValidator()
		{
			// dominio con protocollo http/https e porta opzionali
			private final Pattern urlRegex = Pattern
			        .compile("^(https?:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})(:\\d{1,5})?$");
			// indirizzo IPv4 con protocollo http/https e porta opzionali
			private final Pattern ipAddrRegex = Pattern
			        .compile("^(https?:\\/\\/)?(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)(:\\d{1,5})?$");

			@Override
			public IStatus validate(Object value)
			{
				String valueAsStr = (String) value;
				if (valueAsStr == null || valueAsStr.trim().isEmpty())
				{
					return ValidationStatus.error("Cannot be empty");
				}
				if (urlRegex.matcher(valueAsStr).matches() || ipAddrRegex.matcher(valueAsStr).matches())
				{
					return ValidationStatus.ok();
				}

				return ValidationStatus.error("Malformed address");
			}
		});
		Binding addressBinding = cx.bindValue(txtAddressObserveTextObserveWidget, modelAddressObserveValue,
		        targetToModelStrategy, null);
		ControlDecorationSupport.create(addressBinding, SWT.TOP | SWT.LEFT);
		IObservableValue txtUserObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUser);
		IObservableValue modelUserObserveValue = BeanProperties.value(Model.class, "user").observe(model);
		targetToModelStrategy = new UpdateValueStrategy();
		targetToModelStrategy.setAfterGetValidator(new IValidator()
		{
			@Override
			public IStatus validate(Object value)
			{
				// vale solo con autenticazione
				if (!btnAuth.getSelection())
				{
					return ValidationStatus.ok();
				}

				String valueAsStr = (String) value;

				// A value made only of whitespace also counts as empty.
				if (valueAsStr == null || valueAsStr.trim().isEmpty())
				{
					return ValidationStatus.error("Cannot be empty");
				}

				return ValidationStatus.ok();
			}
		});
		userBinding = cx.bindValue(txtUserObserveTextObserveWidget, modelUserObserveValue, targetToModelStrategy, null);
		ControlDecorationSupport.create(userBinding, SWT.TOP | SWT.LEFT);

		IObservableValue txtPwdObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPwd);
		IObservableValue modelPasswordObserveValue = BeanProperties.value(Model.class, "password").observe(model);
		targetToModelStrategy = new UpdateValueStrategy();
		targetToModelStrategy.setAfterGetValidator(new IValidator()
		{
			@Override
			public IStatus validate(Object value)
			{
				// vale solo con autenticazione
				if (!btnAuth.getSelection())
				{
					return ValidationStatus.ok();
				}

				String valueAsStr = (String) value;

				if (valueAsStr == null || valueAsStr.trim().isEmpty())
				{
					return ValidationStatus.error("Cannot be empty");
				}

				return ValidationStatus.ok();
			}
		});
		pwdBinding = cx.bindValue(txtPwdObserveTextObserveWidget, modelPasswordObserveValue, targetToModelStrategy,
		        null);
		ControlDecorationSupport.create(pwdBinding, SWT.TOP | SWT.LEFT);

		IObservableValue btnAuthObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnAuth);
		IObservableValue modelUsingAuthenticationObserveValue = BeanProperties.value(Model.class,
		        "usingAuthentication").observe(model);
		// Null strategies give the default two-way update between checkbox selection and the model
		// flag.
		cx.bindValue(btnAuthObserveSelectionObserveWidget, modelUsingAuthenticationObserveValue, null, null);
		IObservableValue errorObservable = WidgetProperties.text().observe(invisibleLabel);
		// Binds the most severe status of all bindings in the context into the hidden label's
		// text, giving one binding whose validation status the listener below watches.
		Binding oneBindingToListenThemAll = cx.bindValue(errorObservable,
		        new AggregateValidationStatus(cx.getBindings(), AggregateValidationStatus.MAX_SEVERITY), null, null);

		IValueChangeListener errorListener = new IValueChangeListener()
		{
			@Override
			public void handleValueChange(final ValueChangeEvent valueChangeEvent)
			{
				// Each change rescans every binding instead of relying on the aggregate value
				// alone.
				validationStatusChanged();
			}
		};

		oneBindingToListenThemAll.getValidationStatus().addValueChangeListener(errorListener);

		return cx;
	}

	private void validationStatusChanged()
	{
		// Stops status updates that arrive while the dialog is closing and its buttons are already
		// disposed.
		if (getButton(OK).isDisposed())
		{
			return;
		}

		boolean enabled = true;
		// The scan includes the checkbox and aggregate bindings as well; a single non-OK status
		// disables OK.
		for (Binding binding : bindingContext.getBindings())
		{
			if (!((IStatus) binding.getValidationStatus().getValue()).isOK())
			{
				enabled = false;
				break;
			}
		}

		getButton(OK).setEnabled(enabled);
	}
}
