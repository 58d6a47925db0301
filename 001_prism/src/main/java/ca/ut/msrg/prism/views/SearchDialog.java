/*
 * A JFace dialog that builds a PQL search query, either from a form on the Basic tab or as raw
 * text on the Advanced tab, and then runs it or saves it in the Prism repository. Radio buttons
 * and the Assist browser record the chosen element and limit kinds as bit flags in qinfo.
 * composeQuery reads those flags through getString and getBody and turns the typed patterns into
 * keyword:"pattern" clauses joined with " or ". It prefixes them with "match " and, when scopes
 * are on, adds a within or around clause. Search stores the query under a temporary name, runs it
 * with PrismEngine and shows the footprints in FootprintView, while Save stores it under a
 * user-given name. edit or newquery must be called before the dialog opens, because createContents
 * reads the mode they set.
 */
package ca.ut.msrg.prism.views;

import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

import prism.error.PrismException;
import prism.framework.PrismEngine;
import prism.framework.PrismFingerprint;
import prism.framework.PrismTask;

public class SearchDialog extends TitleAreaDialog {

	/**
	 * Holds what the Basic tab has chosen: q_type and q_kind for the searched element, s_type and
	 * s_kind for the scope, each an OR of InfoMask bits; containing picks " around " when true and
	 * " within " when false in composeQuery.
	 */
	class QueryInfo {
		int q_type = 0;
		int q_kind = 0;
		int s_type = 0;
		int s_kind = 0;
		boolean containing = false;		
	};
	
	/**
	 * Two flag sets that share values: the first five are element bits for the *_type fields, the
	 * last four are limit bits for the *_kind fields, so declare and type are both 1 without
	 * clashing because they never live in the same field. Bits are tested as (x & bit) > 0.
	 */
	class InfoMask {
		static final public int type = 1;
		static final public int method = 2;
		static final public int pkg = 4;
		static final public int constr = 8;
		static final public int field = 16;

		static final public int declare = 1;
		static final public int ref = 2;
		static final public int impl = 4;
		static final public int all = 8;
	}

	private QueryInfo qinfo = new QueryInfo();

	private Text nameText;
	private Text scopeText;
	private List classTypeList;

	/**
	 * Map element bits to the element radio buttons of the query form, and on the next line of the
	 * scope form; assign and handleClassTypeBrowse use them to move the selection after a browse.
	 */
	private Hashtable<Integer, Button> querygroup = new Hashtable<Integer, Button>();
	private Hashtable<Integer, Button> scopegroup = new Hashtable<Integer, Button>();

	StyledText editor;
	public final static int BASIC = 1;
	public final static int ADVANCED = 2;

	/**
	 * Decides where composeQuery reads from: ADVANCED returns the editor text unchanged, BASIC
	 * builds the query from qinfo.
	 */
	private int activepane = BASIC;

	private PrismRepository repository = PrismUI.getInstance().getRepository();
	private TreeViewer treeViewer;
	private ISelection selection;
	private String taskname;
	private PrismFingerprint fp;
	private String projectname;

	private final static int SAVE = 1;
	private final static int SAVEAS = 2;
	public final static int NEW = 3;
	public final static int MODIFY = 4;

	/**
	 * Read in createContents, so edit or newquery must run before the dialog opens; MODIFY
	 * preloads the stored query and keeps tab switches from overwriting it.
	 */
	private int mMode = NEW;

	/**
	 * Scope widgets that the Customize scopes check box enables and disables together;
	 * defineSearchComponents adds the scope radio buttons, and createContents adds the scope
	 * field, the enclosing choices and the scope browse button.
	 */
	Vector controls = new Vector();

	private Action deleteAction;

	private Action editAction;

	/**
	 * True while Customize scopes is checked; only then does composeQuery append the scope clause.
	 */
	private boolean scoped = false;

	public SearchDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Because taskname is already set here, Save stores under this same name without asking for
	 * one.
	 */
	public void edit(String queryname) {
		mMode = MODIFY;
		taskname = queryname;
		activepane = ADVANCED;
	}

	/**
	 * Clearing taskname makes the first Save ask for a name.
	 */
	public void newquery() {
		mMode = NEW;
		taskname = null;
	}

	/**
	 * Builds both tabs, the scope controls and the Search, Save and Cancel buttons. Search
	 * disposes parent after search returns, Save only after a successful store, Cancel at once.
	 */
	public Control createContents(final Composite parent) {

		getShell().setText("Define a search query");
		getShell().setImage(PrismImages.getInstance().atomicquery);

		Composite container = new Composite(parent, 16);

		setTitle("Define search query");
		final GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.verticalSpacing = 3;

		final TabFolder tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayout(layout);

		final TabItem guitab = new TabItem(tabFolder, SWT.NONE);
		guitab.setText("Basic search");
		final TabItem texttab = new TabItem(tabFolder, SWT.NONE);
		texttab.setText("Advanced search");

		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The listener runs before activepane changes, so composeQuery still reads the
				// Basic form here; outside MODIFY mode each switch to Advanced replaces the editor
				// text with the composed query.
				if (e.item.toString().indexOf("Advanced search") >= 0) {

					if (mMode != MODIFY)
						editor.setText(composeQuery());
					activepane = ADVANCED;

				} else {

					activepane = BASIC;

				}
			}
		});

		Composite basic = new Composite(tabFolder, SWT.TOP);
		basic.setLayout(layout);

		Composite adv = new Composite(tabFolder, SWT.TOP);
		adv.setLayout(layout);

		guitab.setControl(basic);
		texttab.setControl(adv);

		Label label = new Label(adv, SWT.NONE);
		label.setText("PQL queries: ");

		editor = new StyledText(adv, SWT.BORDER);
		editor.setLayoutData(new GridData(GridData.FILL_BOTH));
		editor.setWordWrap(true);

		label = new Label(basic, SWT.NONE);
		label.setText("Search string (type definition or AspectJ type pattern)");

		Composite textcomposite = new Composite(basic, SWT.NONE);
		textcomposite.setLayout(new GridLayout(2, false));
		textcomposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// Name entry field
		nameText = new Text(textcomposite, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(800));

		// Resource browse button
		Button browseButton = new Button(textcomposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browseButton.setText("Assist...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleClassTypeBrowse(nameText, querygroup, false, null);
			}
		});

		new GridData(GridData.FILL_HORIZONTAL);
		// Adds the query's Search for and Limit to radio groups; false routes their clicks to
		// q_type and q_kind.
		defineSearchComponents(basic, false, querygroup);

		Composite group = new Composite(basic, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Composite checkgroup = new Composite(group, SWT.NONE);
		checkgroup.setLayout(new GridLayout(4, false));
		checkgroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		Button box = new Button(checkgroup, SWT.CHECK);
		Label ldetail = new Label(checkgroup, SWT.NONE);
		ldetail.setText("Customize scopes");

		Composite choicegroup = new Composite(group, SWT.NONE);
		choicegroup.setLayout(new GridLayout(4, false));
		choicegroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		final Button containing = new Button(choicegroup, SWT.RADIO);
		containing.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both radios of the pair update the same flag, so it is correct whichever one
				// reports the change.
				qinfo.containing = containing.getSelection();
			}
		});
		ldetail = new Label(choicegroup, SWT.NONE);
		ldetail.setText("Enclosing ");
		final Button containedby = new Button(choicegroup, SWT.RADIO);
		containedby.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				qinfo.containing = !containedby.getSelection();
			}
		});
		ldetail = new Label(choicegroup, SWT.NONE);
		ldetail.setText("Enclosed by ");

		label = new Label(basic, SWT.NONE);
		label.setText("Type definition or AspectJ type pattern)");

		textcomposite = new Composite(basic, SWT.NONE);
		textcomposite.setLayout(new GridLayout(2, false));
		textcomposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// Scope entry field
		scopeText = new Text(textcomposite, SWT.SINGLE | SWT.BORDER);
		scopeText.setLayoutData(new GridData(800));

		// Resource browse button
		browseButton = new Button(textcomposite, SWT.PUSH);
		browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		browseButton.setText("Assist...");

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleClassTypeBrowse(scopeText, scopegroup, true, null);
			}
		});

		// true makes these radio buttons write to s_type and s_kind and registers them in
		// controls.
		defineSearchComponents(basic, true, scopegroup);

		controls.add(scopeText);
		controls.add(containing);
		controls.add(containedby);
		controls.add(browseButton);


		box.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Turning scopes on pre-selects Enclosed by. A programmatic setSelection fires no
				// selection event, so qinfo.containing is not changed here; it starts false, which
				// matches this choice.
				if (box.getSelection()) {
					containedby.setSelection(true);
				}
				for (Iterator it = controls.iterator(); it.hasNext();) {
					Control c = (Control) it.next();
					c.setEnabled(box.getSelection());
					scoped = box.getSelection();
				}
			}
		});

		Composite group5 = new Composite(container, SWT.NONE);
		group5.setLayout(new GridLayout(3, false));
		group5.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		Button searchButton = new Button(group5, SWT.NONE);
		searchButton.setText("Search");
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 80;
		searchButton.setLayoutData(gridData);
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// search shows its own error box, so the dialog area is disposed whether or not
				// the query ran.
				search();
				parent.dispose();
			}
		});

		Button saveButton = new Button(group5, SWT.NONE);
		saveButton.setText("Save");
		gridData.widthHint = 80;
		saveButton.setLayoutData(gridData);
		saveButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String query = "";
				try {
					query = composeQuery();
				} catch (PrismException e1) {
					MessageDialog.openError(parent.getShell(), "Error", e1
							.getMessage());
					return;
				}

				// A null name means a new query, so ask for one. The validator accepts any text,
				// which leaves the space check below; a cancelled input dialog yields null and
				// ends the save.
				if (taskname == null) {
					InputDialog input = new InputDialog(parent.getShell(),
							"Save", "Please name your query", "", new IInputValidator() {
								public String isValid(String str) {
									return null;
								}
							});

					input.open();

					taskname = input.getValue();

					// the name dialog was cancelled
					if (taskname == null)
						return;
				}

				try {
					// Only spaces inside the trimmed name are rejected: " q1 " passes but "my q"
					// fails. taskname is reset so the next Save prompts again instead of reusing
					// the bad name.
					if (taskname.trim().indexOf(" ") > 0) {
						taskname = null;
						throw new PrismException("Name cannot have spaces");
					}
					PrismUI.getInstance().getRepository().storeQuery(taskname,
							query);
					parent.dispose();
				} catch (PrismException ex) {
					MessageDialog.openError(parent.getShell(),
							"Invalid query", ex.getMessage());
					taskname = null;
				}
			}

		});

		// Editing: load the stored text, show the Advanced tab and disable every control of the
		// Basic tab recursively.
		if (mMode == MODIFY) {
			editor.setText(PrismUI.getInstance().getRepository().getQueryString(taskname));
			tabFolder.setSelection(texttab);
			setEnable(guitab.getControl(), false);
		}

		Button cancelButton = new Button(group5, SWT.NONE);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				parent.dispose();
			}
		});

		// Scope controls start disabled to match the unchecked Customize scopes box.
		for (Iterator it = controls.iterator(); it.hasNext();) {
			Control c = (Control) it.next();
			c.setEnabled(false);
		}

		try {
			container.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * Visits descendants depth first, so the children of a Composite are set before the composite
	 * itself.
	 */
	private void setEnable(Control c, boolean flag) {
		if (c instanceof Composite) {
			Composite cc = (Composite) c;
			Control[] cs = cc.getChildren();
			for (Control ct : cs) {
				setEnable(ct, flag);
			}
		}

		c.setEnabled(flag);

	}

	/**
	 * Keeps one bit of qinfo in step with a radio button: kind picks the *_kind field over the
	 * *_type field, and scope picks the s_ fields over the q_ fields. SWT sends a selection event
	 * to both the newly selected and the deselected radio of a group, so the old bit is cleared as
	 * the new one is set; moving from Type to Method takes q_type from 1 to 2 in either event
	 * order.
	 */
	private void addSelectionListener(Button b, final int mask, final boolean kind,
			final boolean scope) {
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				if (b.getSelection()) {

					if (!scope) {
						if (kind) {
							qinfo.q_kind |= mask;
						} else {
							qinfo.q_type |= mask;
						}
					} else {
						if (kind) {
							qinfo.s_kind |= mask;
						} else {
							qinfo.s_type |= mask;
						}
					}

				} else {

					if (!scope) {
						if (kind) {
							qinfo.q_kind &= ~mask;
						} else {
							qinfo.q_type &= ~mask;
						}
					} else {
						if (kind) {
							qinfo.s_kind &= ~mask;
						} else {
							qinfo.s_type &= ~mask;
						}
					}

				}

			}
		});
	}

	// Expands each " or "-separated pattern according to the selected element kinds
	private String getBody(int type, boolean scope) {
		// Reads the current text of the query field or the scope field.
		String body = scope ? scopeText.getText() : nameText.getText();

		// Each component is trimmed and extended on its own; with the Method bit, "a.B or
		// c.D.m(int)" becomes "a.B.*(..) or c.D.m(int)", since a component with "(" after its
		// first character is left alone.
		String[] components = body.split(" or ");

		body = "";
		int i = 0;
		for (String comp : components) {

			comp = comp.trim();

			// Package: "a.b" becomes "a.b..*".
			if ((type & InfoMask.pkg) > 0) {
				comp = comp + "..*";
			}

			if ((type & InfoMask.method) > 0 && comp.indexOf("(") <= 0) {
				comp += ".*(..)";
			}

			// Field: a component with no space after its first character gets " *", so "a.B.f"
			// becomes "a.B.f *"; one that already holds a type, such as "int a.B.f", is kept.
			if ((type & InfoMask.field) > 0 && comp.indexOf(" ") <= 0) {
				comp += " *";
			}

			// Constructor: "a.B" becomes "a.B.einit(..)"; text containing "init" past its first
			// character is kept.
			if ((type & InfoMask.constr) > 0 && comp.indexOf("init") <= 0) {
				comp += ".einit(..)";
			}

			// Puts " or " between components but not after the last one.
			if (i++ < components.length - 1) {
				body += comp + " or ";
			} else {
				body += comp ;
			}

		}

		return body;
	}

	private String composeQuery() throws PrismException {

		if (activepane == ADVANCED) {
			return editor.getText();
		} else {

			String s = "match ";

			// getString reports an unusable choice, such as no Limit to button, with a
			// RuntimeException; that and any index error from the implementor rewrite become a
			// PrismException for the caller.
			try {
				String str = getString(qinfo.q_type, qinfo.q_kind, false);

				// An empty clause returns an empty string without the "match " prefix, and search
				// or Save then store that empty text.
				if (str.length() == 0)
					return str;

				s = s + str;
			} catch (RuntimeException e) {

				s = "";
				throw new PrismException("Query is invalid.");
			}

			// With a declarations scope of type a.C and Enclosed by chosen, "match type:\"a.B\""
			// becomes "match type:\"a.B\" within match type:\"a.C\";".
			if (scoped) {
				try {
					s += (qinfo.containing ? " around " : " within ")
							+ "match " + getString(qinfo.s_type, qinfo.s_kind, true);
				} catch (RuntimeException e) {
					throw new PrismException("Query is invalid.");
				}
			}
			s += ";";
			return s;
		}

	}

	/**
	 * Runs the composed query once: it is stored under a fixed temporary name, read back as a
	 * PrismTask, run by PrismEngine, and its footprints are shown in the footprint view. The
	 * temporary entry is removed only after the view has opened.
	 */
	private void search() {

		String query = "";
		try {
			query = composeQuery();
		} catch (PrismException e1) {
			MessageDialog.openError(new Shell(), "Format error", e1.getMessage());
			return;
		}

		String name = "__TEMP__";

		PrismUI.getInstance().getRepository().storeQuery(name, query);

		PrismTask t = PrismUI.getInstance().getRepository().getQuery(name);

		PrismEngine.runTask(t);

		try {
			// showView opens or activates the view with this id; footprints are handed over only
			// when the run produced some.
			FootprintView fpv = (FootprintView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().showView(
							"ca.ut.msrg.prism.views.FootPrintView");

			if (t.getFootprints() != null) {
				fpv.setInput(t.getFootprints());
			}

			if (fpv != null)
				fpv.refresh();

			PrismUI.getInstance().getRepository().removeQuery(name);

		} catch (PartInitException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Turns a body from getBody into PQL clauses. The keyword comes from the Limit to bits, tested
	 * in the order declare, impl, ref, all so a later bit overrides an earlier one, while the
	 * element bits pick between variants. Each " or " component is then wrapped as
	 * keyword:"component"; body "a.B or c.D" with Declarations and Type gives type:"a.B" or
	 * type:"c.D".
	 */
	private String getString(int type, int kind, boolean scope) {
		String body = getBody(type, scope);

		if (body.length() == 0)
			return body;

		String keyword = "";

		if ((kind & InfoMask.declare) > 0) {
			if ((type & InfoMask.field) > 0) {
				keyword = "field";
			} else {
				keyword = "type";
			}
		}

		if ((kind & InfoMask.impl) > 0) {

			if ((type & InfoMask.field) > 0) {
				keyword = "field";
			} else {

				// For implementors, a "+" is added to each " or "-separated type name. "a.B"
				// becomes "a.B+". "a.B.m(int)" becomes "a.B+.m", because only the text before the
				// first "(" is kept. Names need at least two dot segments here; otherwise the
				// index is out of range, and composeQuery reports "Query is invalid."
				keyword = "type";

				String[] comps = body.split(" or ");
				for (int c = 0; c < comps.length; c++) {
					if (comps[c].indexOf("(") > 0) {
						String[] parts = comps[c].split("\\(");

						String[] names = parts[0].split("\\.");

						int i = names.length - 2;
						names[i] = names[i] + "+";

						String temp = "";
						for (int i1 = 0; i1 < names.length - 1; i1++) {
							temp = temp + names[i1] + ".";
						}

						temp = temp + names[names.length - 1];
						comps[c] = temp;

					} else {
						comps[c] = comps[c] + "+";
					}
				}
				body = Util.join(comps, " or ");
			}
		}

		// References: the field bit gives fieldref, type or package gives any, and every other
		// element choice (method, constructor or none) gives call.
		if ((kind & InfoMask.ref) > 0) {
			// if the target is a field..
			if ((type & InfoMask.field) > 0) {

				keyword = "fieldref";

			} else if ((type & InfoMask.type) > 0 || (type & InfoMask.pkg) > 0) {
				keyword = "any";
			} 
			else {
				keyword = "call";
			}
		}

		// All references on a field returns at once with a field and a fieldref clause over the
		// whole body: "int a.B.f" gives field:"int a.B.f" or fieldref:"int a.B.f".
		if ((kind & InfoMask.all) > 0) {
			if ((type & InfoMask.field) > 0) {

				return "field:\"" + body + "\" or fieldref:\"" + body + "\"";

			} else {

				keyword = "any";
			}
		}

		// No Limit to bit leaves the keyword empty; composeQuery turns this exception into "Query
		// is invalid."
		if (keyword.length() == 0)
			throw new RuntimeException("Invalid selection.");

		String[] comps = body.split(" or ");

		int i = 0;

		for (String s : comps)
			comps[i++] = keyword + ":\"" + s + "\"";

		return Util.join(comps, " or ");

	}

	/**
	 * Builds a Search for group of element kinds and a Limit to group of declarations,
	 * implementors, references and all, as two radio sets. dynamic marks the scope form: its
	 * buttons write to the s_ fields and go into controls so the Customize scopes box can toggle
	 * them. Only the element buttons are put in group, keyed by their InfoMask bit.
	 */
	private void defineSearchComponents(Composite basic, boolean dynamic,
			final Hashtable<Integer, Button> group) {
		Composite searchcomposite = new Composite(basic, SWT.TOP);
		searchcomposite.setLayout(new GridLayout(2, false));
		searchcomposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		final Group group1 = new Group(searchcomposite, SWT.TOP);
		group1.setLayout(new GridLayout(2, false));
		group1.setText("Search for");
		group1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		final Group group2 = new Group(searchcomposite, SWT.TOP);
		group2.setLayout(new GridLayout(2, false));
		group2.setText("Limit to");
		group2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		final Button declare = new Button(group2, SWT.RADIO);
		declare.setText("Declarations");
		final Button impl = new Button(group2, SWT.RADIO);
		impl.setText("Implementors");
		final Button ref = new Button(group2, SWT.RADIO);
		ref.setText("References");
		final Button all = new Button(group2, SWT.RADIO);
		all.setText("All references");

		final Button type = new Button(group1, SWT.RADIO);
		type.setText("Type");
		// Type enables Implementors and Method disables it; the other element buttons leave its
		// state as it is.
		type.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.setEnabled(true);
			}
		});

		final Button method = new Button(group1, SWT.RADIO);
		method.setText("Method");
		method.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.setEnabled(false);
			}
		});
		final Button pkg = new Button(group1, SWT.RADIO);
		pkg.setText("Package");
		final Button cstr = new Button(group1, SWT.RADIO);
		cstr.setText("Constructor");
		final Button field = new Button(group1, SWT.RADIO);
		field.setText("Field");

		if (dynamic) {
			controls.add(declare);
			controls.add(impl);
			controls.add(ref);
			controls.add(all);
			controls.add(type);
			controls.add(method);
			controls.add(pkg);
			controls.add(cstr);
			controls.add(field);
		}

		addSelectionListener(declare, InfoMask.declare, true, dynamic);
		addSelectionListener(impl, InfoMask.impl, true, dynamic);
		addSelectionListener(ref, InfoMask.ref, true, dynamic);
		addSelectionListener(all, InfoMask.all, true, dynamic);
		addSelectionListener(type, InfoMask.type, false, dynamic);
		addSelectionListener(method, InfoMask.method, false, dynamic);
		addSelectionListener(pkg, InfoMask.pkg, false, dynamic);
		addSelectionListener(cstr, InfoMask.constr, false, dynamic);
		addSelectionListener(field, InfoMask.field, false, dynamic);

		group.put(InfoMask.type, type);
		group.put(InfoMask.method, method);
		group.put(InfoMask.pkg, pkg);
		group.put(InfoMask.constr, cstr);
		group.put(InfoMask.field, field);

	}

	/**
	 * Splits on every comma and trims each piece: "a, b ,c" gives ["a","b","c"], "a," gives
	 * ["a",""], and text without commas gives one trimmed element.
	 */
	public String[] splitFingerprint(String s) {
		Vector v = new Vector();
		String[] sa = null;
		if (s.indexOf(",") != -1) {
			while (s.indexOf(",") != -1) {
				String id = s.substring(0, s.indexOf(","));
				v.addElement(id);
				s = s.substring(s.indexOf(",") + 1);
			}
			v.addElement(s);
			sa = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
				sa[i] = ((String) v.elementAt(i)).trim();
		} else {
			sa = new String[1];
			sa[0] = s.trim();
		}
		return sa;
	}

	/**
	 * Opens a checked tree of the running project's Java elements and writes the picks into
	 * targettext as an " or "-separated pattern, marking the matching element radio button through
	 * assign. initials preselects elements when the dialog is reopened after a rejected selection.
	 */
	private void handleClassTypeBrowse(final Text targettext,
			final Hashtable<Integer, Button> group, boolean scope, Object[] initials) {

		
		class myFilter2 extends ViewerFilter {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {

				if (element instanceof SourceType
						|| element instanceof PackageFragment
						|| element instanceof ICompilationUnit 
						|| element instanceof IField
						|| element instanceof IMethod) {
					return true;
				}
				return false;
			}
		}


		ITreeContentProvider contentProvider = new StandardJavaElementContentProvider(true);
		ILabelProvider labelProvider = new JavaElementLabelProvider(
				JavaElementLabelProvider.SHOW_DEFAULT);

		CheckedTreeSelectionDialog dialog = new CheckedTreeSelectionDialog(
				getShell(), labelProvider, contentProvider);

		dialog.setTitle("Browse type hierarchy");

		dialog.setImage(PrismImages.getInstance().hierarchy);
		CheckedTreeSelectionDialog.setDefaultImage(PrismImages.getInstance().hierarchy);

		// Without a running project the tree gets no input and no filter.
		String target = repository.getRunningProject();
		if (target != null) {
			IProject myProject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(target);

			// Hides files, elements whose text ends in ".java", jar entries, package declarations,
			// the unnamed package and import containers.
			class myFilter extends ViewerFilter {
				public boolean select(Viewer viewer, Object parentElement,
						Object element) {

					if ((element instanceof File)
							|| element.toString().endsWith(".java")
							|| (element instanceof JarEntryFile)
							|| (element instanceof IPackageDeclaration)
							// discard the package that has no name
							|| ((element instanceof IPackageFragment) && ((IPackageFragment) element)
									.getElementName().equals(""))
							|| element instanceof ImportContainer)
						return false;
					else
						return true;
				}
			}

			dialog.addFilter((new myFilter()));
			dialog.setInput(JavaCore.create(myProject));

			if (initials != null) {
				dialog.setInitialSelections(initials);
			}
		}

		dialog.setMessage("Select Class Types");

		dialog.open();

		if (dialog.getReturnCode() == Window.OK) {

			Object[] result = dialog.getResult();
			if (result.length > 0) {

				String s = "";

				HashSet typeset = new HashSet();

				// All picks must share one runtime class. With a type and a method checked, the
				// second class is not in the set, so the user is told and the dialog reopens with
				// the same picks preselected; the nested call does the writing and this call
				// returns.
				for (int i = 0; i < result.length; i++) {
					if (!typeset.contains(result[i].getClass())
							&& typeset.size() != 0) {
						MessageDialog.openInformation(getShell(), "Error",
								"Mixing levels of elements is not allowed.");
						this.handleClassTypeBrowse(targettext, group, scope, result);
						return;
					} else
						typeset.add(result[i].getClass());
				}

				// currenttext holds the text built so far plus " or"; each pick replaces the field
				// with currenttext, a space and its own name. Two types give " a.B" and then " a.B
				// or c.D", and getBody trims the leading space.
				String currenttext = "";
				for (int i = 0; i < result.length; i++) {

					Object o = result[i];

					if (o instanceof IJavaModel) {
						IJavaModel javaModel = (IJavaModel) o;

					} else if (o instanceof IJavaProject) {

						IJavaProject project = (IJavaProject) o;

					} else if (o instanceof IPackageFragmentRoot) {

						IPackageFragmentRoot root = (IPackageFragmentRoot) o;
						targettext.setText(currenttext + " "
								+ root.getElementName());
						
						// assign sets the element bit directly and clears the radio buttons; the
						// setSelection that follows fires no event, so qinfo is not updated a
						// second time.
						assign(scope, InfoMask.pkg);
						group.get(InfoMask.pkg).setSelection(true);
						
					} else if (o instanceof IPackageFragment &&
							 !o.getClass().toString().equals("class org.eclipse.jdt.internal.core.JarPackageFragment")) {

						IPackageFragment fragment = (IPackageFragment) o;
						targettext.setText(currenttext + " "
								+ fragment.getElementName());
						
						assign(scope, InfoMask.pkg);
						group.get(InfoMask.pkg).setSelection(true);
					} else if (o instanceof ICompilationUnit) {

						ICompilationUnit unit = (ICompilationUnit) o;
						targettext
								.setText(currenttext
										+ " "
										+ unit.findPrimaryType()
												.getFullyQualifiedName());
						
						assign(scope, InfoMask.type);
						group.get(InfoMask.type).setSelection(true);
					} else if (o instanceof IType) {

						IType type = (IType) o;

						targettext
								.setText(currenttext
										+ " "
										+ type.getFullyQualifiedName());

						assign(scope, InfoMask.type);
						group.get(InfoMask.type).setSelection(true);
						
					} else if (o instanceof IField) {

						// Fields are written as resolved type, a space and the qualified name,
						// such as "int a.B.count"; if the type cannot be resolved the trace is
						// printed and only "a.B.count" is written.
						IField field = (IField) o;
						String str = field.getDeclaringType()
								.getFullyQualifiedName();

						try {
							str = JavaModelUtil.getResolvedTypeName(field
									.getTypeSignature(), field
									.getDeclaringType())
									+ " " + str;

						} catch (JavaModelException e) {
							e.printStackTrace();
						}
						str = str + "." + field.getElementName();
					
						targettext.setText(currenttext + " " + str);

						assign(scope, InfoMask.field);
						group.get(InfoMask.field).setSelection(true);

					} else if (o instanceof IMethod) {

						// Methods are written as qualified declaring type, name and resolved
						// parameter types joined by commas without spaces, such as
						// "a.B.m(int,java.lang.String)" or "a.B.run()"; a resolution failure
						// leaves the text and the bits unchanged.
						IMethod method = (IMethod) o;
						String[] p = method.getParameterTypes();
						String line = "(";

						try {
							if (p.length > 0) {
								for (int j = 0; j < p.length - 1; j++) {
									String type = JavaModelUtil
											.getResolvedTypeName(p[j], method
													.getDeclaringType());
									line += type + ",";
								}
								String type = JavaModelUtil
										.getResolvedTypeName(
												p[p.length - 1], method
														.getDeclaringType());

								line += type;
							}
							line += ")";

							line = method.getElementName() + line;

							line = method.getDeclaringType()
									.getFullyQualifiedName('.')
									+ "." + line;

							assign(scope, InfoMask.method);
							targettext.setText(currenttext + " " + line);
							group.get(InfoMask.method).setSelection(true);
							
						} catch (JavaModelException e) {
							e.printStackTrace();
						}

					}

					// Appends " or" only when another pick follows, so the last name ends the
					// text.
					if (i + 1 < result.length) {
						currenttext = targettext.getText() + " or";
					}
	
				}

			}
		}
	}

	/**
	 * Sets the type field of the query or scope to exactly mask: with q_type 6 and mask 1, 6 & 1
	 * gives 0 and 0 | 1 gives 1; the kind field is untouched. It then clears every element radio
	 * button of that form so the caller can select the matching one. Programmatic setSelection
	 * sends no event, so this direct update is what records the choice.
	 */
	private void assign(boolean scope, int mask) {
		Enumeration<Button> e;
		if (scope) {
			e = scopegroup.elements();
			qinfo.s_type &= mask;
			qinfo.s_type |= mask;
		}
		else {
			e = querygroup.elements();
			qinfo.q_type &= mask;
			qinfo.q_type |= mask;
		}
		while (e.hasMoreElements()) {
			e.nextElement().setSelection(false);
		}

	}

}
