/*
 * Drives the query screens on the loaded demo project through their dialogs and checks the saved
 * query strings, the footprints and the ranks they produce. Tests run in name order and share one
 * repository, so later tests use what earlier ones left: test8 deletes "ranks", which test6 saved,
 * and expects nothing else to remain. Each dialog is answered by a Step registered with when()
 * before the menu item that opens it, since the dialog blocks in a nested event loop and the step
 * runs from a timer inside that loop. Controls are found by type and position in the widget tree
 * through PluginJobs.controls, and private viewer fields are read by reflection.
 */
package ca.ut.msrg.prism.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;
import ca.ut.msrg.prism.views.FootprintView;
import ca.ut.msrg.prism.views.RankingView;
import ca.ut.msrg.prism.views.TaskFingerprintView;

import java.lang.reflect.Field;
import java.util.Vector;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pam.MiningConfig;

/**
 * The plug-in's own screens on the loaded demo project, run by Drive after PluginJobs: search
 * queries from TaskFingerprintView through SearchDialog, their results in FootPrintView, and Run,
 * Edit and Delete on the saved ones.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QueryJobs {

	/**
	 * Set by load() and also by PluginRules.tasks(), because tree() shows views through it.
	 */
	static IWorkbenchPage page;

	@BeforeClass
	public static void load() {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Loading demo makes it the running project with a fresh index before any test here runs.
		PluginJobs.popup("ca.ut.msrg.prism.popup.actions.Load", "demo");
	}

	/** A dialog step, run once a shell with the title is open. */
	interface Step {
		void run(Shell s);
	}

	/**
	 * Runs the step in the event loop of the dialog that opens next with this title, a moment after
	 * it shows (while GTK maps a shell, its open has not reached the dialog's event loop yet).
	 */
	static void when(final String title, final Step step) {
		final Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			public void run() {
				for (final Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText())) {
						display.timerExec(300, new Runnable() {
							public void run() {
								step.run(s);
							}
						});
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	/**
	 * Collects all controls of the type in tree order; with text given, only Buttons with exactly
	 * that text count; index picks the match by 0-based position. For example, click(s, "Type", 1)
	 * is the second Type button. Fewer matches than index+1 fail the test.
	 */
	static Object control(Shell s, Class type, String text, int index) {
		Vector found = new Vector();
		PluginJobs.controls(s, type, found);
		for (Object c : found)
			if (text == null || c instanceof Button && text.equals(((Button) c).getText()))
				if (index-- == 0)
					return c;
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	static void click(Shell s, String button) {
		click(s, button, 0);
	}

	static void click(Shell s, String button, int index) {
		Button b = (Button) control(s, Button.class, button, index);
		// setSelection alone sends no event, so the Selection event is sent as well to run the
		// button's listeners.
		b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Fills the basic tab: search string, Search for and Limit to. */
	static void basic(Shell s, String pattern, String kind, String limit) {
		((Text) control(s, Text.class, null, 0)).setText(pattern);
		click(s, kind);
		click(s, limit);
	}

	static Tree tree(String id, Class view) throws Exception {
		Field viewer = view.getDeclaredField("viewer");
		viewer.setAccessible(true);
		((TreeViewer) viewer.get(page.showView(id))).expandAll();
		return ((TreeViewer) viewer.get(page.showView(id))).getTree();
	}

	/** Runs the item of the view's menu. */
	static void viewMenu(String id, String item) {
		// Every action in the view's pull-down menu with this text is run; if none has it, nothing
		// happens.
		for (IContributionItem i : ((IViewPart) page.findView(id)).getViewSite().getActionBars().getMenuManager().getItems())
			if (i instanceof ActionContributionItem && item.equals(((ActionContributionItem) i).getAction().getText()))
				((ActionContributionItem) i).getAction().run();
	}

	/** Runs a query written on the advanced tab of a new search query. */
	static void advanced(final String query) throws Exception {
		when("Define a search query", new Step() {
			public void run(Shell s) {
				TabFolder tabs = (TabFolder) control(s, TabFolder.class, null, 0);
				// setSelection does not notify listeners, so a Selection event naming the advanced
				// tab is sent as well.
				tabs.setSelection(1);
				Event e = new Event();
				e.item = tabs.getItem(1);
				tabs.notifyListeners(SWT.Selection, e);
				((StyledText) control(s, StyledText.class, null, 0)).setText(query);
				click(s, "Search");
			}
		});
		PluginJobs.menu(tasks(), "New search query");
	}

	static Tree tasks() throws Exception {
		return tree("ca.ut.msrg.prism.views.TaskFingerprintView", TaskFingerprintView.class);
	}

	static Tree footprints() throws Exception {
		return tree("ca.ut.msrg.prism.views.FootPrintView", FootprintView.class);
	}

	static PrismRepository repository() {
		return PrismUI.getInstance().getRepository();
	}

	/**
	 * Only top-level items, matched on exact text; null when absent, which tests use to check that
	 * a query is gone.
	 */
	static String select(Tree tree, String name) {
		for (int i = 0; i < tree.getItemCount(); i++)
			if (name.equals(tree.getItem(i).getText())) {
				tree.setSelection(tree.getItem(i));
				return name;
			}
		return null;
	}

	@Test
	public void test1Search() throws Exception {
		when("Define a search query", new Step() {
			public void run(Shell s) {
				// A References search for the methods of p.A in demo finds only run(), the one
				// method that calls another method of A.
				basic(s, "p.A", "Method", "References");
				click(s, "Search");
			}
		});
		PluginJobs.menu(tasks(), "New search query");
		assertEquals("void p.A.run()", footprints().getItem(0).getText());
		assertEquals(1, footprints().getItemCount());
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test1xScopeAndAssist() throws Exception {
		when("Define a search query", new Step() {
			public void run(Shell s) {
				when("Browse type hierarchy", new Step() {
					public void run(Shell browse) {
						Tree tree = (Tree) control(browse, Tree.class, null, 0);
						// Goes down to the item A under A.java and checks every member except the
						// one whose text starts with "count", so the search string covers run(),
						// helper() and idle().
						TreeItem type = expand(expand(expand(expand(tree, tree.getItem(0)), "p"), "A.java"), "A");
						for (TreeItem m : type.getItems())
							m.setChecked(!m.getText().startsWith("count"));
						click(browse, "OK");
						// then, once the choice is in the search string, the rest
						when("Define a search query", new Step() {
							public void run(Shell s) {
								click(s, "References");
								// The check box has no text of its own, so it is the first Button
								// with empty text.
								click(s, "", 0); // the check box beside the label "Customize scopes"
								((Text) control(s, Text.class, null, 1)).setText("p.A");
								// Index 1 picks the scope's Type and Declarations buttons, the
								// second ones in tree order after those of the main search.
								click(s, "Type", 1);
								click(s, "Declarations", 1);
								name("scoped");
								click(s, "Save");
							}
						});
					}
				});
				click(s, "Assist...");
			}
		});
		PluginJobs.menu(tasks(), "New search query");
		assertEquals("match call:\"p.A.run()\" or call:\"p.A.helper()\" or call:\"p.A.idle()\" within match type:\"p.A\";",
				repository().getQueryString("scoped"));
		Tree tasks = tasks();
		select(tasks, "scoped");
		PluginJobs.menu(tasks, "Run");
		assertEquals("void p.A.run()", footprints().getItem(0).getText());
		select(tasks, "scoped");
		// The query is deleted so that test2 starts without a saved query.
		PluginJobs.menu(tasks, "Delete");
	}

	/** Answers the name dialog that Save opens. */
	static void name(final String name) {
		// Answers the next dialog titled "Save": it types the name into its first Text and presses
		// OK. It must be registered before the Save click that opens that dialog.
		when("Save", new Step() {
			public void run(Shell input) {
				((Text) control(input, Text.class, null, 0)).setText(name);
				click(input, "OK");
			}
		});
	}

	/** Expands the item, or its child with the label, through the viewer, and returns it. */
	static TreeItem expand(Tree tree, TreeItem item) {
		Event e = new Event();
		e.item = item;
		tree.notifyListeners(SWT.Expand, e);
		item.setExpanded(true);
		return item;
	}

	/**
	 * The first child whose text starts with the label; "A" would also match a child such as
	 * "A.java", so the order of children matters.
	 */
	static TreeItem expand(TreeItem parent, String label) {
		for (TreeItem i : parent.getItems())
			if (i.getText().startsWith(label))
				return expand(parent.getParent(), i);
		throw new AssertionError("no " + label + " under " + parent.getText());
	}

	/** Saves a new search query for the methods of the type called, under the name. */
	static void save(final String name, final String type) throws Exception {
		when("Define a search query", new Step() {
			public void run(Shell s) {
				basic(s, type, "Method", "References");
				name(name);
				click(s, "Save");
			}
		});
		PluginJobs.menu(tasks(), "New search query");
	}

	@Test
	public void test2Save() throws Exception {
		// The References search for p.A's methods is saved as match call:"p.A.*(..)";.
		save("calls", "p.A");
		assertEquals("match call:\"p.A.*(..)\";", repository().getQueryString("calls"));
		assertEquals("calls", select(tasks(), "calls"));
	}

	@Test
	public void test3RunEditDelete() throws Exception {
		Tree tasks = tasks();
		select(tasks, "calls");
		PluginJobs.menu(tasks, "Run");
		assertEquals("Footprints of calls", page.findView("ca.ut.msrg.prism.views.FootPrintView").getTitle());
		int calls = footprints().getItemCount();
		assertTrue(calls > 0);
		when("Define a search query", new Step() {
			public void run(Shell s) {
				((StyledText) control(s, StyledText.class, null, 0)).setText("match call:\"p.A.helper(..)\";");
				click(s, "Save");
			}
		});
		select(tasks, "calls");
		PluginJobs.menu(tasks, "Edit");
		assertEquals("match call:\"p.A.helper(..)\";", repository().getQueryString("calls"));
		select(tasks, "calls");
		// A double-click on the saved query runs it again under the same footprint title.
		tasks.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Footprints of calls", page.findView("ca.ut.msrg.prism.views.FootPrintView").getTitle());
		select(tasks, "calls");
		PluginJobs.menu(tasks, "Delete");
		assertEquals(null, select(tasks(), "calls"));
		assertEquals(0, repository().getAllQueryNames().length);
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test4GroupFootprints() throws Exception {
		advanced("match call:\"p.A.*(..)\";");
		// After the second query, grouping by result types yields a single println(int) group with
		// helper() under it.
		advanced("match call:\"java.io.PrintStream.println(..)\";");
		assertEquals("void p.A.helper()", footprints().getItem(0).getText());
		viewMenu("ca.ut.msrg.prism.views.FootPrintView", "Group by result types");
		assertEquals(1, footprints().getItemCount());
		assertEquals("println(int)", footprints().getItem(0).getText());
		assertEquals("void p.A.helper()", footprints().getItem(0).getItem(0).getText());
		viewMenu("ca.ut.msrg.prism.views.FootPrintView", "Group by scopes of results");
		assertEquals("void p.A.helper()", footprints().getItem(0).getText());
	}

	@Test
	public void test4xSkipJava() throws Exception {
		// Any call within p.A gives two top-level footprints; after "Show non-JDK types" only
		// run() remains, with its call to helper() under it.
		advanced("match call:\"*..*.*(..)\" within type:\"p.A\";");
		assertEquals(2, footprints().getItemCount());
		viewMenu("ca.ut.msrg.prism.views.FootPrintView", "Show non-JDK types");
		assertEquals(1, footprints().getItemCount());
		assertEquals("void p.A.run()", footprints().getItem(0).getText());
		assertEquals("helper()", footprints().getItem(0).getItem(0).getText());
	}

	@Test
	public void test5OpenFootprint() throws Exception {
		advanced("match call:\"p.A.*(..)\";");
		Tree results = footprints();
		results.setSelection(results.getItem(0).getItem(0));
		results.notifyListeners(SWT.DefaultSelection, new Event());
		ITextEditor editor = (ITextEditor) page.getActiveEditor();
		assertEquals("A.java", editor.getTitle());
		assertEquals(3, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
		IDocument text = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// Unsaved text is appended, and opening the footprint again must leave the editor dirty;
		// doRevertToSaved then restores the file for later tests.
		text.replace(text.getLength(), 0, "// unsaved\n");
		results.setSelection(results.getItem(0).getItem(0));
		results.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(page.getActiveEditor().isDirty());
		editor.doRevertToSaved();
	}

	static Tree ranks() throws Exception {
		return tree("ca.ut.msrg.prism.views.RankingView", RankingView.class);
	}

	/** Rank query settings: the rank type ("natural" or "diff"), then Search or Save. */
	static void rankQuery(final String title, final String ranktype, final String button) {
		when(title, new Step() {
			public void run(Shell s) {
				if (ranktype != null)
					((Combo) control(s, Combo.class, null, 1)).setText(ranktype);
				if (button.equals("Save") && title.startsWith("New"))
					name("ranks");
				click(s, button);
			}
		});
	}

	@Test
	public void test6RankQueries() throws Exception {
		rankQuery("New rank settings", "natural", "Search");
		PluginJobs.menu(tasks(), "New rank query");
		assertEquals("java.lang.System", ranks().getItem(0).getText());
		// Saved with mode "diff" as "ranks"; the config's mode is checked against
		// MiningConfig.DIFF.
		rankQuery("New rank settings", "diff", "Save");
		PluginJobs.menu(tasks(), "New rank query");
		assertEquals("ranks", select(tasks(), "ranks"));
		assertEquals(MiningConfig.DIFF, repository().getAllConfigs()[0].mode_);
		// The Edit dialog of an existing rank query is titled with its name, and Save there asks
		// for no new name.
		rankQuery("Rank settings for ranks", null, "Save");
		PluginJobs.menu(tasks(), "Edit");
		select(tasks(), "ranks");
		PluginJobs.menu(tasks(), "Run");
		assertEquals("java.io.PrintStream", ranks().getItem(1).getText());
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test6xRankScopeAndQueries() throws Exception {
		save("calls", "p.A");
		when("New rank settings", new Step() {
			public void run(Shell s) {
				((Text) control(s, Text.class, null, 0)).setText("java.lang.*");
				when("Include queries in ranking", new Step() {
					public void run(Shell chooser) {
						((Table) control(chooser, Table.class, null, 0)).getItem(0).setChecked(true);
						click(chooser, "OK");
						when("New rank settings", new Step() {
							public void run(Shell s) {
								name("scopedranks");
								click(s, "Save");
							}
						});
					}
				});
				click(s, "Assist...", 1);
			}
		});
		PluginJobs.menu(tasks(), "New rank query");
		// "ranks" from test6 is also stored, so the config is picked by name rather than by
		// position.
		MiningConfig config = repository().getAllConfigs()[0].name.equals("scopedranks") ? repository().getAllConfigs()[0]
				: repository().getAllConfigs()[1];
		assertEquals("java.lang.*", config.exquerystring_);
		assertEquals("match call:\"p.A.*(..)\";", config.groups.get("calls"));
		Tree tasks = tasks();
		select(tasks, "calls");
		PluginJobs.menu(tasks, "Delete");
		// Deleting the "calls" query also removes it from the groups of the rank query that
		// included it.
		assertEquals(0, config.groups.size());
		select(tasks, "scopedranks");
		PluginJobs.menu(tasks, "Delete");
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test7Ranks() throws Exception {
		viewMenu("ca.ut.msrg.prism.views.RankingView", "Show significance ranks");
		Tree ranks = ranks();
		assertEquals("p.A", ranks.getItem(0).getText());
		ranks.setSelection(ranks.getItem(0));
		// "all references" on p.A fills the footprints and names the view after it; a double-click
		// on the rank then opens A.java.
		PluginJobs.menu(ranks, "all references");
		assertEquals("Footprints of all reference of :p.A", page.findView("ca.ut.msrg.prism.views.FootPrintView").getTitle());
		assertTrue(footprints().getItemCount() > 0);
		ranks = ranks();
		ranks.setSelection(ranks.getItem(0));
		ranks.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("A.java", page.getActiveEditor().getTitle());
		viewMenu("ca.ut.msrg.prism.views.RankingView", "Show popularity ranks");
		assertEquals("java.lang.System", ranks().getItem(0).getText());
	}

	@Test
	public void test8DeleteBesideRankQueries() throws Exception {
		save("calls", "p.A");
		Tree tasks = tasks();
		select(tasks, "calls");
		PluginJobs.menu(tasks, "Delete");
		assertEquals(null, select(tasks(), "calls"));
		select(tasks, "ranks");
		PluginJobs.menu(tasks, "Delete");
		// After both deletions the tree is empty, so no earlier test may leave another query
		// behind.
		assertEquals(0, tasks().getItemCount());
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test9KeptOverReload() throws Exception {
		save("kept", "p.A");
		rankQuery("New rank settings", "natural", "Save");
		PluginJobs.menu(tasks(), "New rank query");
		// Reload of the running demo must keep both the search query and the rank query.
		PluginJobs.popup("ca.ut.msrg.prism.popup.actions.Reload", "demo");
		assertEquals("kept", select(tasks(), "kept"));
		assertEquals("ranks", select(tasks(), "ranks"));
	}

	@Test
	public void test9xRanksMenuWithoutSelection() throws Exception {
		Tree ranks = ranks();
		ranks.deselectAll();
		PluginJobs.menu(ranks, "all references");
		// With nothing selected the rank menu shows no items, so menu() finds no "all references"
		// and does nothing.
		assertEquals(0, ranks.getMenu().getItemCount());
	}

	@Test
	public void test9yQueriesOfAProjectSetAgain() {
		PrismRepository r = new PrismRepository();
		r.storeRepo("demo", PluginJobs.index("demo").getPath());
		r.storeRepo("demo2", PluginJobs.index("demo2").getPath());
		// Setting the running project several times, including the same one again after a query is
		// stored, must not lose or duplicate the query: restore brings it back once with its name,
		// and modifyTask replaces its text.
		r.setRunningProject("demo");
		r.setRunningProject("demo2");
		r.setRunningProject("demo");
		r.storeQuery("eq", "match lex:\"x=1\";");
		r.setRunningProject("demo");
		r.restore("demo");
		assertEquals("match lex:\"x=1\";", r.getQueryString("eq"));
		assertEquals("eq", r.getQuery("eq").getName());
		r.modifyTask("eq", "match lex:\"x=2\";");
		assertEquals("match lex:\"x=2\";", r.getQueryString("eq"));
	}
}
