/*
 * Shows which licensed modules each environment has and when they expire, and lets the user
 * refresh licenses online. A Model maps environment names to module lists, where a null list means
 * the list is not loaded yet. init seeds the model with the default profile's data library and
 * caches the repository module catalogue in codeToModule. createContents builds the widgets and
 * then calls initDataBindings, which binds the master table to the map's entries and the detail
 * table to the selected entry's list. Selecting an environment loads its list on demand, and a
 * successful update reloads the catalogue and invalidates the other environments.
 */
package it.smi.palmax.license.ui.prefs;

import it.smi.palmax.connection.ConnectionFactory;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.license.LicenseManager;
import it.smi.palmax.license.entities.RepoModule;
import it.smi.palmax.license.ui.Labels;
import it.smi.palmax.license.ui.LicenseUI;
import it.smi.palmax.restutils.ProxyData;
import it.smi.palmax.restutils.ProxyDataProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableSetContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PreferencePage extends org.eclipse.jface.preference.PreferencePage
		implements IWorkbenchPreferencePage {
	/**
	 * Holds the page state behind both tables. A key with a null value marks an environment whose
	 * modules still have to be read, and the selection and update handlers fill or clear those
	 * values in place.
	 */
	public class Model {

		// ambiente --> lista dei moduli
		private final Map<String, List<ModuleInfo>> envToModules = new HashMap<>();

		public Map<String, List<ModuleInfo>> getEnvToModules() {
			return envToModules;
		}

		/**
		 * The master viewer observes this through the POJO property named entrySet, so renaming
		 * the getter breaks that binding. The entries are backed by the map, so a put on an
		 * existing key changes the value the detail side reads.
		 */
		public Set<Map.Entry<String, List<ModuleInfo>>> getEntrySet() {
			return this.envToModules.entrySet();
		}

	}

	private final Logger logger = Logger
			.getLogger(PreferencePage.class);
	//  ID for Network Preference Page (Proxy stuff)
	private static String PROXY_PAGE_ID = "org.eclipse.ui.net.NetPreferences";

	private DataBindingContext bindingContext;
	private final Model model = new Model();
	private TableViewer viewerMaster;
	private TableViewer viewerDetail;
	/**
	 * Maps each module code to its repository module for the description column; buildModuleMap
	 * rebuilds it.
	 */
	private Map<String, RepoModule> codeToModule;
	private TableViewerColumn detailVwrModuleClmn;
	private TableViewerColumn detailVwrDescClmn;
	private TableViewerColumn detailVwrExpClmn;
	/**
	 * Proxy settings for the license repository address, resolved once and then reused. The field
	 * stays null after a failed lookup, so the next call retries.
	 */
	private ProxyData proxyData;

	/**
	 * Create contents of the preference page.
	 *
	 * @param parent
	 */
	@Override
	public Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		container.setLayout(gl_container);

		Group onlineGroup = new Group(container, SWT.NONE);
		onlineGroup.setText(Labels.online);
		onlineGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		onlineGroup.setLayout(new GridLayout(1, false));

		Button updateBtn = new Button(onlineGroup, SWT.NONE);
		updateBtn.setText(Labels.update);

		Link link = new Link(onlineGroup, SWT.NONE);
		// The whole label is wrapped in one anchor so a click anywhere on it fires the listener;
		// the handler does not read the href value.
		link.setText(new StringBuilder("<a href=\"native\">")
				.append(Labels.proxyHttpSettings).append("</a>").toString());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the workbench preference dialog positioned on the proxy page.
				PreferenceDialog prefDialog = PreferencesUtil
						.createPreferenceDialogOn(getShell(),
								PROXY_PAGE_ID, null, null);
				prefDialog.setSelectedNode(PROXY_PAGE_ID);
				prefDialog.open();
			}
		});
		link.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		updateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The update runs against the default connection's profile. The page state is
				// rebuilt only when LicenseUI.update returns an empty collection; otherwise the
				// tables keep what they show.
				Profile profile = ConnectionFactory.getInstance().getDefaultConnection().getProfile();

				// provo ad aggiornare le licenze; se va a buon fine
				// devo rileggere i dati dei vari ambienti
				if (LicenseUI.update(
						getShell(),
						profile.getAsSerial(),
						profile.getLicenseVersion(),
						profile.getDataLibrariesVatNumbers(),
						getProxyData()).isEmpty()) {
					// force=true replaces the catalogue, so the description column looks codes up
					// in the newly read module list.
					buildModuleMap(true);
					String selectedEnvName = null;
					// se avevo selezionato un ambiente, idrato solo quello
					if (viewerMaster.getSelection() != null) {
						StructuredSelection selection = (StructuredSelection) viewerMaster
								.getSelection();
						@SuppressWarnings("unchecked")
						Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) selection
								.getFirstElement();
						// An empty selection gives a null first element; selectedEnvName then
						// stays null and every environment is cleared.
						if (entry != null) {
							selectedEnvName = entry.getKey();
							try {
								model.getEnvToModules().put(selectedEnvName,
										getModuleInfosForEnv(selectedEnvName));
							} catch (SQLException ex) {
								logger.error(
										"Problemi nel reperimento delle informazioni per l'ambiente selezionato",
										ex);
								MessageDialog
										.openError(
												getShell(),
												"Errore",
												"Problemi nel reperimento delle informazioni per l'ambiente selezionato");
							}
						}
					}
					// Setting the others to null makes the master's selection handler reload them
					// when they are next picked. For example, with keys A and B and A selected, A
					// gets a fresh list and B becomes null. Replacing the value of an existing key
					// is not a structural change to a HashMap, so doing it while iterating keySet
					// does not throw.
					for (String envName : model.getEnvToModules().keySet()) {
						if (selectedEnvName != null
								&& envName.equals(selectedEnvName)) {
							continue;
						}
						model.getEnvToModules().put(envName, null);
					}

					// The detail table is refreshed explicitly after its list has been replaced.
					viewerDetail.refresh();
				}
			}
		});

		Group moduleGroup = new Group(container, SWT.NONE);
		moduleGroup.setText(Labels.modules);
		moduleGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		moduleGroup.setLayout(new GridLayout());

		SashForm sashForm = new SashForm(moduleGroup, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));

		this.viewerMaster = new TableViewer(sashForm, SWT.BORDER
				| SWT.V_SCROLL);
		// Environments are listed in natural String order of their names, so the ordering is
		// case-sensitive.
		this.viewerMaster.setSorter(new ViewerSorter() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String repoEnv1 = ((Map.Entry<String, List<String>>) e1).getKey()
						.toString();
				String repoEnv2 = ((Map.Entry<String, List<String>>) e2).getKey()
						.toString();
				return repoEnv1.compareTo(repoEnv2);
			}
		});
		this.viewerMaster.getTable().setHeaderVisible(true);

		this.viewerMaster
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Only the key of the selected entry is read; the entry comes from the
						// model's entry set.
						Map.Entry<String, List<String>> entry = ((Map.Entry<String, List<String>>) ((StructuredSelection) event
								.getSelection()).getFirstElement());
						if (entry == null) {
							return;
						}
						String envName = entry.getKey();
						// Lazy load: a null value means the environment has not been read yet, or
						// an update invalidated it. On SQLException the value stays null, so
						// selecting the environment again retries the read.
						if (model.getEnvToModules().get(envName) == null) {
							try {
								model.getEnvToModules().put(envName,
										getModuleInfosForEnv(envName));
							} catch (SQLException ex) {
								logger.error(
										"Problemi nel reperimento delle informazioni per l'ambiente selezionato",
										ex);
								MessageDialog
										.openError(
												getShell(),
												"Errore",
												"Problemi nel reperimento delle informazioni per l'ambiente selezionato");
							}
						}

					}
				});
		TableViewerColumn tableViewerColumn = new TableViewerColumn(
				this.viewerMaster, SWT.NONE);
		TableColumn tblclmnEnvironment = tableViewerColumn.getColumn();
		tblclmnEnvironment.setWidth(100);
		tblclmnEnvironment.setText(Labels.environment);

		ColumnViewerToolTipSupport.enableFor(this.viewerMaster,
				ToolTip.NO_RECREATE);

		// Create the Composite which will contain the detail table viewer and
		// its column weight data
		Composite detailComposite = new Composite(sashForm, SWT.NONE);

		this.viewerDetail = new TableViewer(detailComposite, SWT.BORDER
				| SWT.V_SCROLL);
		// Modules are ordered by their code in natural String order.
		this.viewerDetail.setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String code1 = ((ModuleInfo) e1).code;
				String code2 = ((ModuleInfo) e2).code;
				return code1.compareTo(code2);
			}
		});
		this.viewerDetail.getTable().setHeaderVisible(true);
		this.viewerDetail.getTable().setLinesVisible(true);

		this.detailVwrModuleClmn = new TableViewerColumn(this.viewerDetail,
				SWT.NONE);
		TableColumn tblclmnModule = this.detailVwrModuleClmn.getColumn();
		tblclmnModule.setWidth(100);
		tblclmnModule.setText(Labels.modules);

		this.detailVwrDescClmn = new TableViewerColumn(this.viewerDetail,
				SWT.NONE);
		TableColumn tblclmnDesc = this.detailVwrDescClmn.getColumn();
		tblclmnDesc.setWidth(100);
		tblclmnDesc.setText(Labels.description);

		this.detailVwrExpClmn = new TableViewerColumn(this.viewerDetail,
				SWT.NONE);
		TableColumn tblclmnExp = this.detailVwrExpClmn.getColumn();
		tblclmnExp.setWidth(100);
		tblclmnExp.setText(Labels.expiration);

		// Create the column layout object to layout the table
		// on the composite as the relative weight
		final TableColumnLayout detailLayout = new TableColumnLayout();
		// Weights 20/50/30 split the detail composite's width among module, description and
		// expiration in those proportions, and each column stays user-resizable.
		detailLayout.setColumnData(tblclmnModule, new ColumnWeightData(20,
				true));
		detailLayout.setColumnData(tblclmnDesc,
				new ColumnWeightData(50, true));
		detailLayout
				.setColumnData(tblclmnExp, new ColumnWeightData(30, true));

		// Set the detailComposite to use the table layout
		detailComposite.setLayout(detailLayout);

		ColumnViewerToolTipSupport.enableFor(this.viewerDetail,
				ToolTip.NO_RECREATE);

		// The master table gets one quarter of the sash's width and the detail table three
		// quarters.
		sashForm.setWeights(new int[] { 1, 3 });

		Link wikiLink = new Link(container, SWT.NONE);
		wikiLink.setText(Labels.moreinfoinwiki);
		// Opens the fixed help page in the system's external browser; failures are only logged.
		wikiLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					PlatformUI
							.getWorkbench()
							.getBrowserSupport()
							.getExternalBrowser()
							.openURL(
									new URL(
											"https://wiki.vendor.example/wiki/access_redirect.html?Fiscality"));
				} catch (PartInitException
						| MalformedURLException ex) {
					logger.error(ex);
				}
			}
		});

		// Runs last because the bindings need both viewers and all detail columns to exist.
		this.bindingContext = initDataBindings();

		return container;
	}

	/**
	 * Build code to module map
	 */
	protected Map<String, RepoModule> buildModuleMap(boolean force) {
		if (this.codeToModule == null || force) {
			this.codeToModule = new HashMap<>();
			LicenseManager licenseManager = LicenseManager.getInstance();
			Profile profile = ConnectionFactory.getInstance().getDefaultConnection().getProfile();
			List<RepoModule> availableModules = licenseManager
					.getAvailableModules(profile.getLicenseVersion(), getProxyData());
			for (RepoModule repoModule : availableModules) {
				this.codeToModule.put(repoModule.getCode(), repoModule);
			}
		}
		return this.codeToModule;
	}

	/**
	 * Resolves proxy settings for the license repository address on first use. If the address
	 * cannot be read, it shows an error dialog and returns null without caching. Callers then get
	 * null, and the next call tries again.
	 */
	private ProxyData getProxyData() {
		if (this.proxyData == null) {
			String licenseRepoAddress = null;
			try {
				licenseRepoAddress = LicenseManager.getInstance()
						.getLicenseRepoAddress();
			} catch (IOException e) {
				this.logger.error("Retrieving repo address", e);
				MessageDialog
						.openError(Display.getDefault().getActiveShell(),
								Labels.error,
								String.format("%s%n%n%s",
										"Retrieving repo address", e.getMessage()));
				return null;
			}
			this.proxyData = ProxyDataProvider
					.getFromSystemForAddress(licenseRepoAddress);
		}

		return this.proxyData;
	}

	@Override
	public void init(IWorkbench workbench) {
		// Hides the Defaults and Apply buttons. Seeds the model with the default profile's data
		// library as its single environment, not loaded yet, and builds the catalogue unless it
		// already exists.
		noDefaultAndApplyButton();
		Profile profile = ConnectionFactory.getInstance().getDefaultConnection().getProfile();
		this.model.getEnvToModules().put(profile.getDataLibraryName(), null);
		buildModuleMap(false);
	}

	/**
	 * Wires both viewers. The master shows the model's entry set through an observable set. The
	 * detail observes the value list of whichever entry is singly selected in the master, so a
	 * change of selection swaps the detail rows.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableSetContentProvider setContentProvider = new ObservableSetContentProvider();
		this.viewerMaster.setLabelProvider(new LabelProvider() {
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				return ((Map.Entry<String, List<String>>) element).getKey()
						.toString();
			}
		});
		this.viewerMaster.setContentProvider(setContentProvider);
		IObservableSet repoEnvironmentsLicenseObserveSet = PojoProperties.set(
				"entrySet").observe(this.model);
		this.viewerMaster.setInput(repoEnvironmentsLicenseObserveSet);
		this.detailVwrModuleClmn.setLabelProvider(new ColumnLabelProvider() {
			// Created once per label provider and disposed in dispose, so the image's native
			// resource is released along with the provider.
			private final Image imageExpired = AbstractUIPlugin
					.imageDescriptorFromPlugin("it.smi.palmax.license.ui",
							"images/10762.calendar.gif").createImage();

			@Override
			public String getText(Object element) {
				return ((ModuleInfo) element).code;
			}

			@Override
			public Image getImage(Object element) {
				// Expiry is decided by LicenseManager.isExpired on the module's date; rows that
				// are not expired get the default image, which is none.
				if (((ModuleInfo) element).isExpired()) {
					return this.imageExpired;
				}
				return super.getImage(element);
			}

			@Override
			public String getToolTipText(Object element) {
				if (((ModuleInfo) element).isExpired()) {
					return Labels.expired;
				}
				return super.getToolTipText(element);
			}

			// The tooltip appears shifted 5 pixels right and down after 100 ms and stays for 5000
			// ms.
			@Override
			public Point getToolTipShift(Object object) {
				return new Point(5, 5);
			}

			@Override
			public int getToolTipDisplayDelayTime(Object object) {
				return 100;
			}

			@Override
			public int getToolTipTimeDisplayed(Object object) {
				return 5000;
			}

			@Override
			public void dispose() {
				this.imageExpired.dispose();
				super.dispose();
			}
		});
		this.detailVwrDescClmn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String modCode = ((ModuleInfo) element).code;
				// Looks the code up in the catalogue; a code the catalogue does not contain shows
				// an empty cell.
				return PreferencePage.this.codeToModule
						.containsKey(modCode) ? PreferencePage.this.codeToModule
						.get(modCode).getDescription() : null;
			}
		});
		this.detailVwrExpClmn.setLabelProvider(new ColumnLabelProvider() {
			// Dates show as two-digit day, two-digit month and four-digit year; a null expiration
			// shows an empty cell.
			private final DateFormat dateFormat = new SimpleDateFormat(
					"dd/MM/yyyy");

			@Override
			public String getText(Object element) {
				Date expireDate = ((ModuleInfo) element).expireDate;
				return expireDate != null ? this.dateFormat.format(expireDate)
						: null;
			}
		});
		this.viewerDetail.setContentProvider(new ObservableListContentProvider());
		IObservableValue observeSingleSelectionViewerMaster = ViewerProperties
				.singleSelection().observe(this.viewerMaster);

		// The detail list is the selected entry's value, typed with ModuleInfo elements; with no
		// selection the detail table is empty.
		IObservableList viewerMasterValueObserveDetailList = PojoProperties
				.list(Map.Entry.class, "value",
						ModuleInfo.class).observeDetail(
						observeSingleSelectionViewerMaster);
		this.viewerDetail.setInput(viewerMasterValueObserveDetailList);
		return bindingContext;
	}

	/**
	 * Queries LicenseManager for module expirations for the profile's serial and license version,
	 * limited to envName, and takes that environment's inner module-to-date map. Each entry
	 * becomes a ModuleInfo, except the one keyed YY. An environment with no map yields an empty
	 * list rather than null, so the selection handler does not treat it as unloaded again.
	 */
	private List<ModuleInfo> getModuleInfosForEnv(String envName)
			throws SQLException {
		Profile profile = ConnectionFactory.getInstance().getDefaultConnection().getProfile();
		// ambiente --> mod --> exp
		Map<String, Date> moduleExps = LicenseManager
				.getModuleExpirations(profile.getAsSerial(),
						profile.getLicenseVersion(), envName).get(envName);
		List<ModuleInfo> moduleInfos = new ArrayList<>();
		if (moduleExps != null) {
			for (Map.Entry<String, Date> entry : moduleExps.entrySet()) {
				if ("YY".equals(entry.getKey())) {
					continue;
				}
				moduleInfos.add(new ModuleInfo(entry.getKey(), entry.getValue()));
			}
			return moduleInfos;
		}

		return moduleInfos;
	}
}
