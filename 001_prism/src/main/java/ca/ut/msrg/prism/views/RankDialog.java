/*
 * Lets the user define a ranking query from mining parameters, an optional type scope and existing
 * named queries, then either runs the ranking at once or stores the resulting MiningConfig in the
 * repository. Callers pick edit or newquery before the dialog builds its contents, because
 * createContents and each combo read config and mMode to prefill the widgets. Search and Save both
 * obtain the config from getSettings, which builds a command string from the combos, parses the
 * scope text with the repository's PQL parser and collects query bodies. The Assist buttons fill
 * the two text fields from a Java element tree or a list of query names, in the same formats
 * getSettings splits.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.ImportContainer;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

import pam.MiningConfig;

import prism.error.PrismException;
import prism.framework.PrismTask;

public class RankDialog extends TitleAreaDialog {

	private Text nameText;
	private Text scopeText;
	private Text conceptText;
	private Hashtable<Integer, Button> querygroup = new Hashtable<Integer, Button>();
	private Hashtable<Integer, Button> scopegroup = new Hashtable<Integer, Button>();

	public static final int BASIC = 1;
	public static final int ADVANCED = 2;

	private int activepane = BASIC;

	/**
	 * Both radio listeners leave this true exactly when Exclude is selected; getSettings reads the
	 * radio buttons themselves instead.
	 */
	private boolean include = true;

	private PrismRepository repository;

	private TreeViewer treeViewer;
	private ISelection selection;
	/**
	 * Set by edit or by getSettings; null means a new, unnamed query, which makes the title say
	 * New and makes Save ask for a name.
	 */
	private MiningConfig config;

	private Button included;
	private Button excluded;

	private static final int SAVE = 1;
	private static final int SAVEAS = 2;

	public static final int NEW = 3;
	public static final int MODIFY = 4;

	/**
	 * In MODIFY mode every combo takes its initial text from config through getSetting instead of
	 * its default.
	 */
	private int mMode = NEW;
	/**
	 * Holds the combos in creation order; getSettings walks it in this order, so it fixes the
	 * order of flags in the command string.
	 */
	Vector<RankPreferenceCombo> controls = new Vector<RankPreferenceCombo>();

	private Action deleteAction;
	private Action editAction;
	private boolean scoped = false;

	/**
	 * The repository captured here supplies the running project whose Java elements the scope
	 * Assist tree shows.
	 */
	public RankDialog(Shell parentShell) {
		super(parentShell);
		repository = PrismUI.getInstance().getRepository();
		setTitle("Define rank query");
	}

	/**
	 * Must be called before the dialog is opened, since the widgets read mMode and config while
	 * being built; config must be non-null here because getSetting dereferences it for every
	 * combo.
	 */
	public void edit(MiningConfig conf) {
		mMode = MODIFY;
		config = conf;
	}

	/**
	 * Clearing config makes Save prompt for a name and stops the widgets from being prefilled.
	 */
	public void newquery() {
		mMode = NEW;
		config = null;
	}

	/**
	 * Reads every widget into a fresh MiningConfig, which also replaces the config field, and
	 * returns it. It returns null, after an error dialog, only when the scope text does not parse;
	 * the field already holds the new config by then. It reads widgets and opens dialogs, so it
	 * must run on the UI thread.
	 */
	private MiningConfig getSettings() {
		String command = "";
		boolean raw = false;

		// Each combo adds "-flag value " in the order of controls. With the defaults this gives
		// "-biased yes -ranktype natural -level class -qualify package  -confidence 1.9 -engine
		// pagerank ": xbinary "none" adds only the separating space, and raw adds nothing, because
		// continue skips the space and only the raw flag is set.
		for (RankPreferenceCombo com : controls) {
			String id = com.getPreferenceID();
			String value = com.getValue();
			if (id.equals("pg"))
				command += "-engine " + value;
			if (id.equals("biased"))
				command += "-biased " + value;
			if (id.equals("confidencelevel"))
				command += "-confidence " + value;
			if (id.equals("elementtype"))
				command += "-level " + value;
			if (id.equals("mode"))
				command += "-mode " + value;
			if (id.equals("quallevel"))
				command += "-qualify " + value;
			if (id.equals("ranktype"))
				command += "-ranktype " + value;
			if (id.equals("xbinary") && !value.equals("none")) {
				command += "-xbinary " + value;
			}
			if (id.equals("raw")) {
				raw = value.equals("yes");
				continue;
			}
			command += " ";
		}

		MiningConfig newconfig = new MiningConfig(command);

		// Carries the stored name over when modifying, so Save stores the query under the same
		// name without asking again.
		if (config != null)
			newconfig.name = config.name;
		// Now compute search queries
		config = newconfig;

		config.raw = raw;
		config.workingdir_ = PrismPlugin.getDefault().getPreferenceStore()
				.getString("workingdir");
		config.pql = PrismUI.getInstance().getRepository().pql;

		// Scope text such as "a.B or c.D" becomes the PQL statement match type:"a.B" or
		// type:"c.D"; and the parsed task's fingerprint is kept as the include or exclude query,
		// depending on the radio buttons. The raw text is kept next to it so the dialog can
		// prefill it later.
		if (nameText.getText().trim().length() > 0) {
			String[] parts = nameText.getText().split(" or ");
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
				parts[i] = "type:\"" + parts[i] + "\"";
			}
			String querystring = Util.join(parts, " or ");
			PrismTask t = config.pql.parseQuery("match " + querystring + ";");

			// A scope that does not parse aborts the whole call with null; both callers treat null
			// as a request to do nothing.
			if (t == null) {
				MessageDialog.openError(new Shell(), "Error",
						"Invalid expression in the scoping query definition.");
				return null;
			} else {
				if (included.getSelection()==true) {
					config.includequery_ = t.getFingerprint();
					config.inquerystring_ = nameText.getText();
				}
				if (excluded.getSelection()==true) {
					config.excludequery_ = t.getFingerprint();
					config.exquerystring_ = nameText.getText();
				}
			}
		}

		// Comma-separated names are matched exactly, without trimming, against the repository's
		// query names. Unknown names, and queries whose text contains "any:" after its first
		// character, get an error dialog and are skipped while the loop goes on. The remaining
		// names map to their query text in groups.
		if (conceptText.getText().trim().length() > 0) {
			String[] concepts = conceptText.getText().split(",");
			Vector<String> parts = new Vector<String>();
			String[] allqueries = PrismUI.getInstance().getRepository()
					.getAllQueryNames();
			HashSet<String> set = new HashSet<String>();
			for (String s : allqueries)
				set.add(s);
			Properties p = new Properties();
			for (String s : concepts) {
				if (!set.contains(s)) {
					MessageDialog.openError(new Shell(), "Error",
							"Invalid expression in query definitions.");
				} else {
					if (PrismUI.getInstance().getRepository().getQueryString(s)
							.indexOf("any:") > 0)
						MessageDialog
								.openError(
										new Shell(),
										"Error",
										"Query "
												+ s
												+ " search for all references. Not allowed in ranking evaluations.");
					else {
						String body = PrismUI.getInstance().getRepository()
								.getQueryString(s);
						p.put(s, body);
					}
				}
			}
			// groups is replaced even when every name was rejected, in which case it is left as an
			// empty Properties.
			config.groups = p;
		}
		config.repolocation = PrismUI
				.getInstance()
				.getRepository()
				.getRepo(
						PrismUI.getInstance().getRepository().getRunningProject());
		config.pql = PrismUI.getInstance().getRepository().pql;
		return config;
	}


	/**
	 * Inverse of getSettings for one combo id: turns config fields back into the string the combo
	 * shows. It is only reached in MODIFY mode, and any id without a branch throws PrismException.
	 */
	private String getSetting(String id) {
		if (id.equals("pg")) {
			return config.engine_.equals("kleinberg") ? "kleinberg"
					: "pagerank";
		} else if (id.equals("biased")) {
			return config.biased_ == true ? "yes" : "no";
		} else if (id.equals("confidencelevel")) {
			return Double.toString(config.confidence_);
		} else if (id.equals("elementtype")) {
			return Util.idtostring(config.level_);
		} else if (id.equals("ranktype")) {
			// Shows diff only when mode_ equals MiningConfig.DIFF; every other mode shows natural.
			return config.mode_ == MiningConfig.DIFF ? "diff"
					: "natural";
		} else if (id.equals("raw")) {
			return config.raw ? "yes" : "no";
		}else if (id.equals("mode")) {
			// mode_ values 1 and 2 show as direct and indirect; any other value shows hybrid.
			switch (config.mode_) {
			case 1:
				return "direct";

			case 2:
				return "indirect";

			default:
				return "hybrid";
			}
		} else if (id.equals("quallevel")) {
			return Util.idtostring(config.qualification_);
		} else if (id.equals("xbinary")) {
			// An ignore_ of 0 shows none and INCLUDE_LIBRARY shows java; any other value shows
			// all.
			if (config.ignore_ == 0)
				return "none";
			else if (config.ignore_ == MiningConfig.INCLUDE_LIBRARY)
				return "java";
			else
				return "all";
		}

		throw new PrismException("Unrecognized ID");

	}

	/**
	 * A labelled combo bound to one preference id; getSettings turns its id and current text into
	 * one command flag.
	 */
	private class RankPreferenceCombo extends Composite {
		String id;
		private Combo combo;
		private Label label;

		private String[] values;

		public RankPreferenceCombo(String preferenceid, String caption,
				int defaultselection, String[] vals, Composite parent) {
			this(preferenceid, caption, defaultselection, vals, parent, false);
		}

		/**
		 * defaultselection must index into vals. Editable combos accept typed text, as the
		 * confidence level does; the others only allow listed items.
		 */
		public RankPreferenceCombo(String preferenceid, String caption,
				int defaultselection, String[] vals, Composite parent,
				boolean editable) {
			super(parent, SWT.NULL);
			values = vals;
			setLayout(new GridLayout(2, false));
			setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

			Label l = new Label(this, SWT.NULL);
			l.setText(caption);

			if (editable)
				combo = new Combo(this, SWT.NULL);
			else
				combo = new Combo(this, SWT.READ_ONLY);

			combo.setItems(values);
			id = preferenceid;
			// An empty vals leaves the combo blank. In MODIFY mode the default is replaced by the
			// value read back from config.
			if (vals.length >= 1)
				combo.setText(getDisplayText(values[defaultselection]));
		}

		public String getDisplayText(String def) {
			if (mMode == MODIFY) {
				return getSetting(id);
			} else
				return def;
		}

		public String getPreferenceID() {
			return id;
		}

		/**
		 * Returns the text as shown, which for an editable combo may be typed rather than one of
		 * values; getSettings relies on this.
		 */
		public String getValue() {
			return combo.getText();
		}

		/**
		 * Needs an item picked from the list, because it indexes values by the combo's selection
		 * index.
		 */
		public String getSelectedValue() {
			return values[combo.getSelectionIndex()];
		}
	}

	/**
	 * Builds the whole dialog body, including its own Search, Save and Cancel buttons, each of
	 * which closes the dialog by disposing parent. It reads config and mMode, so edit or newquery
	 * must be called first.
	 */
	public Control createContents(Composite parent) {

		if (config == null)
			getShell().setText("New rank settings");
		else
			getShell().setText("Rank settings for " + config.name);

		getShell().setImage(PrismImages.getInstance().rank);

		Composite container = new Composite(parent, 16);

		container.setLayout(new GridLayout(1, false));

		String[] queries = PrismUI.getInstance().getRepository()
				.getAllQueryNames();
		String[] temp = new String[queries.length + 1];
		for (int i = 1; i < temp.length; i++)
			temp[i] = queries[i - 1];
		temp[0] = "None";
		queries = temp;

		Group parameters = new Group(container, 16);
		parameters.setText("Mining parameters");
		parameters.setLayout(new GridLayout(2, false));
		parameters.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// Default indexes select yes, natural, class, package, none, 1.9, no and pagerank. In
		// MODIFY mode the stored values replace these defaults.
		controls.add(new RankPreferenceCombo("biased", "&Biased", 0,
				new String[] { "yes", "no" }, parameters));

		controls.add(new RankPreferenceCombo("ranktype", "Ranking type", 0,
				new String[] { "natural", "diff" }, parameters));

		controls.add(new RankPreferenceCombo("elementtype", "Element type", 1,
				new String[] { "method", "class" }, parameters));

		controls.add(new RankPreferenceCombo("quallevel",
				"Qualification level", 0, new String[] { "package", "class" },
				parameters));
		
		controls.add(new RankPreferenceCombo("xbinary",
				"Exclude foreign types", 3, new String[] { "java", "jar",
						"all", "none" }, parameters));

		// Editable, so any number can be typed; getSettings passes the text unchanged after
		// -confidence.
		controls.add(new RankPreferenceCombo("confidencelevel",
				"Confidence level", 0, new String[] { "1.9" }, parameters, true));
		controls.add(new RankPreferenceCombo("raw",
				"Use comparative ranks", 1, new String[] { "yes", "no" }, parameters));

		controls.add(new RankPreferenceCombo("pg",
				"Ranking engine", 0, new String[] { "pagerank", "kleinberg" },
				parameters));

		Composite checkgroup = new Composite(container, SWT.NULL);
		checkgroup.setLayout(new GridLayout(4, false));
		checkgroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		Label ldetail = new Label(checkgroup, SWT.NULL);
		ldetail.setText("Scope the query");
		

		Composite choicegroup = new Composite(checkgroup, SWT.NULL);
		choicegroup.setLayout(new GridLayout(4, false));
		choicegroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		
		// Both radios share choicegroup, so SWT keeps them mutually exclusive.
		excluded = new Button(choicegroup, SWT.RADIO);
		excluded.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				include = excluded.getSelection();
			}
		});
		ldetail = new Label(choicegroup, SWT.NULL);
		ldetail.setText("Exclude ");

		
		included = new Button(choicegroup, SWT.RADIO);
		included.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				include = !included.getSelection();
			}
		});
		
		ldetail = new Label(choicegroup, SWT.NULL);
		ldetail.setText("Include ");
		
		Composite textcomposite = new Composite(container, SWT.NULL);
		textcomposite.setLayout(new GridLayout(2, false));
		textcomposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		// Holds the scope terms joined by " or ", either typed or written by the Assist tree.
		nameText = new Text(textcomposite, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(800));
		Button browseButton = new Button(textcomposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browseButton.setText("Assist...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleClassTypeBrowse(nameText, querygroup,false);
			}

		});

		ldetail = new Label(container, SWT.NULL);
		ldetail.setText("Use existing queries in ranking");
		
		textcomposite = new Composite(container, SWT.NULL);
		textcomposite.setLayout(new GridLayout(2, false));
		textcomposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		conceptText = new Text(textcomposite, SWT.SINGLE | SWT.BORDER);
		conceptText.setLayoutData(new GridData(800));
		browseButton = new Button(textcomposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browseButton.setText("Assist...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selected query names are joined with bare commas, the form getSettings splits;
				// an empty selection leaves the text as it was.
				ListedItemChooser chooser = new ListedItemChooser(nameText.getShell());
				chooser.mydata = PrismUI
						.getInstance()
						.getRepository()
						.getAllQueryNames();
				chooser.theimage = PrismImages.getInstance().atomicquery;
				chooser.title = "Include queries in ranking";
				chooser.open();
				Object[] data = chooser.selections;
				// Transform this bit to a string.
				String val = "";
				for (Object o : data) {
					val += o.toString() + ",";
				}
				if (val.length() > 0)
					conceptText.setText(val.substring(0, val.length()-1));
			}

		});

		// Exclude is the default. A stored include query switches the radios to Include, and a
		// stored exclude query is checked last, so it wins if both are set.
		excluded.setSelection(true);
		if (config != null) { // Update if not null
			if (config.includequery_ != null) {
				included.setSelection(true);
				excluded.setSelection(false);
				nameText.setText(config.inquerystring_);
			}
			if (config.excludequery_ != null) {
				included.setSelection(false);
				excluded.setSelection(true);
				nameText.setText(config.exquerystring_);
			}
			// Group names are rejoined with commas, in the key set's iteration order, so
			// getSettings can split them again.
			if (config.groups != null) {
				String s = "";
				if (config.groups.keySet().size() > 0) {
					String[] keys = new String[config.groups.keySet().size()];
					config.groups.keySet().toArray(keys);
					for (int i = 0; i < keys.length - 1; i++)
						s = s + keys[i] + ",";
					s = s + keys[keys.length - 1];
				}
				conceptText.setText(s);
			}
		}
		
		
		
		Composite group5 = new Composite(container, SWT.NULL);
		group5.setLayout(new GridLayout(3, false));
		group5.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		Button searchButton = new Button(group5, SWT.NONE);
		searchButton.setText("Search");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		searchButton.setLayoutData(gridData);

		// The dialog closes after search even when getSettings returned null and no ranking ran.
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search();
				parent.dispose();
			}
		});

		Button saveButton = new Button(group5, SWT.NONE);
		saveButton.setText("Save");

		gridData.widthHint = 80;
		saveButton.setLayoutData(gridData);

		// Only a new query (config null) asks for a name. An existing config keeps its name
		// through getSettings, and configname stays empty.
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String configname = "";
				if (config == null) {
					// The validator accepts any text, including an empty name.
					InputDialog input = new InputDialog(parent.getShell(), "Save", "Please name your query", "", new IInputValidator() {
						
						@Override
						public String isValid(String newText) {
							return null;
						}
					});
					input.open();
					configname = input.getValue();

					// the name dialog was cancelled
					if (configname == null)
						return;
				}

				MiningConfig old = config;
				try {
					config = getSettings();
					// getSettings has already shown why the scoping query is invalid. The config is
					// put back, so the next Save starts from it again.
					if (config == null) {
						config = old;
						return;
					}
					
					// The check runs on the trimmed name, so leading and trailing spaces are
					// accepted and only inner spaces are rejected. The config is cleared, so the
					// next Save asks for a name again.
					if (configname.trim().indexOf(" ") > 0) {
						config = null;
						throw new PrismException("Name cannot have spaces.");
					}
					if (config.name == null) {
						config.name = configname;
					}
						
					
					// If the name check above throws, the catch below shows the message and the
					// dialog stays open; otherwise the config is stored under config.name and the
					// dialog closes.
					PrismUI.getInstance().getRepository().storeMiningConfig(config.name, config);
					parent.dispose();
				} catch (PrismException ex) {
					MessageDialog.openError(parent.getShell(), "Invalid query",
							ex.getMessage());
				}

			}
		});

		Button cancelButton = new Button(group5, SWT.NONE);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes without calling getSettings, so config and the repository are left
				// untouched.
				parent.dispose();
			}
		});

		container.pack();

		return parent;
	}

	/**
	 * Opens a checked tree of the running project's Java elements and writes the chosen ones into
	 * targettext as scope terms joined by " or ". When no project is running, the tree dialog
	 * opens with no input and no filter.
	 */
	private void handleClassTypeBrowse(Text targettext,
			Hashtable<Integer, Button> group, boolean scope) {

		class myFilter2 extends ViewerFilter {

			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof SourceType
						|| element instanceof PackageFragment
						|| element instanceof ICompilationUnit
						|| element instanceof IMethod)
					return true;
				else
					return false;
			}

		};

		ITreeContentProvider contentProvider = new StandardJavaElementContentProvider(
				true);
		ILabelProvider labelProvider = new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_QUALIFIED);
		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialog(
				getShell(), labelProvider, contentProvider);

		String target = repository.getRunningProject();

		if (target != null) {
			IProject myProject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(target);

			// Hides files, fields, entries whose string form ends in .java, jar entries, package
			// declarations, the default package and import containers.
			class myFilter extends ViewerFilter {
				@Override
				public boolean select(Viewer viewer, Object parentElement,
						Object element) {
					if ((element instanceof File)
							|| (element instanceof IField)
							|| (element.toString().endsWith(".java"))
							|| (element instanceof JarEntryFile)
							|| (element instanceof IPackageDeclaration)
							|| ((element instanceof IPackageFragment && ((IPackageFragment) element)
									.getElementName().equals("")))
							|| (element instanceof ImportContainer))
						return false;
					else
						return true;
				}
			}
			dialog.addFilter(new myFilter());
			dialog.setInput(JavaCore.create(myProject));
		}
		dialog.setMessage("Select Class Types");
		dialog.open();
		// The text is changed only on OK; cancelling leaves it as it was.
		if (dialog.getReturnCode() == Window.OK) {
			Object[] result = dialog.getResult();
			String currenttext = "";
			if (result.length > 0) {
				String s = "";
				HashSet<Class<?>> typeset = new HashSet<Class<?>>();
				// Every selected element must have the same runtime class. A type picked together
				// with a method, for example, shows a message and reopens the whole dialog
				// recursively, discarding this result.
				for (int i = 0; i < result.length; i++) {
					if (!typeset.contains(result[i].getClass())
							&& typeset.size() != 0) {
						MessageDialog
								.openInformation(getShell(), "Error",
										"Mixing levels of elements is not allowed.");
						handleClassTypeBrowse(targettext, group, scope);
						return;
					}
					typeset.add(result[i].getClass());
				}
				// Each branch writes currenttext plus one term, and after every element but the
				// last, currenttext becomes the text so far plus " or". Picking types a.B and c.D
				// gives " a.B", then " a.B or c.D"; getSettings trims the leading space.
				for (int i = 0; i < result.length; i++) {
					Object o = result[i];
					if (o instanceof IJavaModel) {
						IJavaModel javaModel = (IJavaModel) o;
					} // if selection is a Java project
					else if (o instanceof IJavaProject) {
						IJavaProject project = (IJavaProject) o;
					} // if selection is a package fragment root
					else if (o instanceof IPackageFragmentRoot) {
						IPackageFragmentRoot root = (IPackageFragmentRoot) o;
						targettext.setText(currenttext + " "
								+ root.getElementName() + "..*");
					} // if selection is a package not inside jar file
					else if (o instanceof IPackageFragment
							&& !o.getClass()
									.toString()
									.equals("class org.eclipse.jdt.internal.core.JarPackageFragment")) {
						IPackageFragment fragment = (IPackageFragment) o;
						targettext.setText(currenttext + " "
								+ fragment.getElementName() + ".*");
					} // Conditional statements begin for
						// Unit, Method and Fields
					else if (o instanceof ICompilationUnit) {
						ICompilationUnit unit = (ICompilationUnit) o;
						targettext.setText(currenttext
								+ " "
								+ unit.findPrimaryType()
										.getFullyQualifiedName());
					} else if (o instanceof IType) {
						IType type = (IType) o;
						targettext.setText(currenttext + " "
								+ type.getFullyQualifiedName());
					} else if (o instanceof IField) {
						IField field = (IField) o;
						String str = field.getDeclaringType()
								.getFullyQualifiedName();
						try {
							str = JavaModelUtil.getResolvedTypeName(
									field.getTypeSignature(),
									field.getDeclaringType())
									+ " " + str;
						} catch (JavaModelException e) {
							e.printStackTrace();
						}
						str = str + "." + field.getElementName();
						targettext.setText(str);
					} // if selection is a method
					else if (o instanceof IMethod) {
						IMethod method = (IMethod) o;
						// Write the full name of the method with the signature
						String[] p = method.getParameterTypes();
						String line = "(";
						try {
							if (p.length > 0) {
								for (int j = 0; j < p.length - 1; j++) {
									String type = JavaModelUtil
											.getResolvedTypeName(p[j],
													method.getDeclaringType());
									line += type + ",";
								}
								String type = JavaModelUtil.getResolvedTypeName(
										p[p.length - 1],
										method.getDeclaringType());
								line += type;
							}
							line += ")";
							line = method.getElementName() + line;
							line = method.getDeclaringType()
									.getFullyQualifiedName('.') + "." + line;
							targettext
									.setText(currenttext + " " + line);
						} catch (JavaModelException e) {
							e.printStackTrace();
						}
					}
					if (i + 1 < result.length)
						currenttext = targettext.getText() + " or";
				}
			}
		}
	}

	
	/**
	 * Enables or disables c and, for composites, every descendant; children are handled before the
	 * control itself.
	 */
	private void setEnable(Control c, boolean flag) {
		if (c instanceof Composite) {
			Composite cc = (Composite) c;
			Control[] children = cc.getChildren();
			for (Control child : children) {
				setEnable(child, flag);
			}
		}
		c.setEnabled(flag);
	}

	/**
	 * Runs getSettings and then Util.doRanking inside a cancellable progress dialog. fork is
	 * false, so the runnable runs on the UI thread, which getSettings needs because it reads
	 * widgets and may open dialogs.
	 */
	private void search() {
		IRunnableWithProgress op = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				MiningConfig config = getSettings();
				// A null config means getSettings has already shown the error, so no ranking is
				// started.
				if (config == null)
					return;
				monitor.setTaskName("Computing ranks for the query "
						+ config.name + ". This can take a while...");
				Util.doRanking(config);

				monitor.done();
			}
		};

		try {
			new ProgressMonitorDialog(new Shell()).run(false, true, op);
		} catch (InvocationTargetException e1) {
			// Shows only the cause of the wrapped exception; an InterruptedException ends the
			// search without a message.
			MessageDialog.openError(getShell(), "Error", e1.getCause().toString());
		} catch (InterruptedException e2) {
		}
	}

}
