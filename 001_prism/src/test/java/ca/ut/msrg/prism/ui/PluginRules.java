/*
 * Checks the rules under Load and the saved queries: the indexer's command line and error signal,
 * the repositories FileDB keeps in the working directory, and the replay of stored queries. After
 * that, with demo running in the test's own repository, it checks what the query dialogs save and
 * which dialogs a failed run opens. JUnit builds a new instance for each test, so the preference
 * fields are read again each time. repository() installs an empty PrismRepository before every
 * test, and indexer() puts the indexer home back after every test because fakeIndexer overwrites
 * it.
 */
package ca.ut.msrg.prism.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.ut.msrg.prism.FileDB;
import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;
import ca.ut.msrg.prism.views.TaskFingerprintView;
import ca.ut.msrg.prism.views.Util;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules that Load and the saved queries rest on, inside Eclipse (they read the plug-in's
 * preferences): the indexer's command line and its error signal, the repositories that FileDB keeps
 * in the working directory, and the replay of their stored queries; then, on demo running in a
 * test's own repository, what the query dialogs save and what a failed run shows.
 */
public class PluginRules {

	IPreferenceStore store = PrismPlugin.getDefault().getPreferenceStore();
	String home = store.getString("prismajc");
	File workingdir = new File(store.getString("workingdir"));

	@Before
	public void repository() {
		PrismUI.getInstance().setRepository(new PrismRepository());
	}

	@After
	public void indexer() {
		store.setValue("prismajc", home);
	}

	/** An indexer home whose bin/ajc runs the given shell lines. */
	String fakeIndexer(String script) throws Exception {
		File dir = Files.createTempDirectory("ajc").toFile();
		File ajc = new File(dir, "bin/ajc");
		ajc.getParentFile().mkdirs();
		FileWriter w = new FileWriter(ajc);
		w.write("#!/bin/sh\n" + script + "\n");
		w.close();
		ajc.setExecutable(true);
		store.setValue("prismajc", dir.getPath());
		return dir.getPath();
	}

	@Test
	public void indexerCommandLine() throws Exception {
		// The script writes its arguments to "args" in its current directory, and the test reads
		// that file from the working directory, so the indexer must run there; the "working" line
		// on stderr must not fail the run.
		String dir = fakeIndexer("echo \"$@\" > args; echo working >&2");
		HashSet<String> files = new HashSet<String>();
		files.add("/ws/x/src/p/A.java");
		HashSet<String> jars = new HashSet<String>();
		jars.add("/jdk/lib/jrt-fs.jar");
		assertTrue(Util.generateIndex(files, jars, "x"));
		// The expected command line: -classpath with <home>/lib/aspectjrt.jar followed by the
		// given jars joined by ':', then @<workingdir>/temp.lst, -prismdirectory <workingdir> and
		// -prismname x.prism.
		assertEquals("-classpath " + dir + "/lib/aspectjrt.jar:/jdk/lib/jrt-fs.jar @" + workingdir + "/temp.lst -prismdirectory "
				+ workingdir + " -prismname x.prism\n", new String(Files.readAllBytes(new File(workingdir, "args").toPath())));
		// temp.lst lists the source files one per line.
		assertEquals("/ws/x/src/p/A.java\n", new String(Files.readAllBytes(new File(workingdir, "temp.lst").toPath())));
		assertEquals(workingdir + "/x.prism", PrismUI.getInstance().getRepository().getRepo("x"));
	}

	@Test
	public void indexerErrorFailsTheLoad() throws Exception {
		// A stderr line of this form makes generateIndex return false, keeps the line under
		// PROJECTINIT and records no repository for x.
		fakeIndexer("echo 'A.java:1 [error] ; expected' >&2");
		HashSet<String> jars = new HashSet<String>();
		jars.add("/jdk/lib/jrt-fs.jar");
		assertFalse(Util.generateIndex(new HashSet<String>(), jars, "x"));
		assertEquals("A.java:1 [error] ; expected", PrismUI.error.get(PrismUI.ErrorType.PROJECTINIT));
		assertFalse(PrismUI.getInstance().getRepository().hasRepo("x"));
	}

	@Test
	public void repositoriesOutliveTheSession() {
		// put creates the entry, close writes it out, and a new FileDB reads it back; an unknown
		// name gives null. The stored.settings file is deleted afterwards so it does not carry
		// over into the next run.
		FileDB db = new FileDB();
		db.put("stored");
		db.load("stored").storeRepo("stored", "/wd/stored.prism");
		db.close();
		assertEquals("/wd/stored.prism", new FileDB().load("stored").getRepo("stored"));
		assertNull(new FileDB().load("never-stored"));
		new File(workingdir, "stored.settings").delete();
	}

	@Test
	public void storedQueriesReplayAfterReopening() {
		// Two queries are stored and one is removed before saving, so after reloading and restore
		// only "calls" may come back, with its name and its text unchanged.
		PrismRepository repository = new PrismRepository();
		repository.storeRepo("demo", new File(workingdir, "demo.prism").getPath());
		repository.setRunningProject("demo");
		repository.storeQuery("calls", "match call:\"p.A.*(..)\";");
		repository.storeQuery("dropped", "match type:\"p.A\";");
		repository.removeQuery("dropped");
		FileDB db = new FileDB();
		db.puts("replayed", repository);
		db.close();
		PrismRepository back = new FileDB().load("replayed");
		back.setRunningProject("demo");
		back.restore("demo");
		assertEquals("match call:\"p.A.*(..)\";", back.getQueryString("calls"));
		assertEquals("calls", back.getQuery("calls").getName());
		assertNull(back.getQuery("dropped"));
		assertEquals(1, back.getAllQueries().length);
		new File(workingdir, "replayed.settings").delete();
	}

	static final String VIEW = "ca.ut.msrg.prism.views.TaskFingerprintView";

	/** Runs demo on its index in this test's repository. */
	PrismRepository demo() {
		PrismRepository repository = PrismUI.getInstance().getRepository();
		repository.storeRepo("demo", new File(workingdir, "demo.prism").getPath());
		repository.setRunningProject("demo");
		return repository;
	}

	/** The Fingerprints view's tree, on this test's repository. */
	static Tree tasks() throws Exception {
		// QueryJobs.tree reads QueryJobs.page, which is otherwise set only by QueryJobs' own
		// @BeforeClass; refresh makes the view show the repository this test installed.
		QueryJobs.page = PluginJobs.page;
		((TaskFingerprintView) PluginJobs.page.showView(VIEW)).refresh();
		return QueryJobs.tasks();
	}

	/** The message dialogs shown since the last call. */
	static String shown() {
		String shown = Drive.dialogs.toString();
		// Clearing the log keeps the dialogs this class provokes on purpose out of the later
		// checks that expect none.
		Drive.dialogs.setLength(0);
		return shown;
	}

	@Test
	public void failedRunsAreShown() throws Exception {
		demo().storeQuery("typesincalls", "match type:\"p.A\" within match call:\"p.A.*(..)\";");
		Tree tasks = tasks();
		QueryJobs.select(tasks, "typesincalls");
		PluginJobs.menu(tasks, "Run");
		assertTrue(shown().contains("Cannot evaluate"));
		// The step is registered before the menu item runs, because opening the dialog blocks in
		// its own event loop and the step can only run from a timer inside that loop; the sixth
		// Combo is given "x".
		QueryJobs.when("New rank settings", new QueryJobs.Step() {
			public void run(Shell s) {
				((Combo) QueryJobs.control(s, Combo.class, null, 5)).setText("x");
				QueryJobs.click(s, "Search");
			}
		});
		PluginJobs.menu(tasks, "New rank query");
		assertTrue(shown().contains("NumberFormatException"));
	}

	@Test
	public void implementorsOfEachPattern() throws Exception {
		PrismRepository repository = demo();
		// With Implementors, "p.A or p.B" becomes type patterns with "+", and Constructor adds
		// ".einit" to each, as the two assertions below show.
		for (final String kind : new String[] { "Type", "Constructor" }) {
			QueryJobs.when("Define a search query", new QueryJobs.Step() {
				public void run(Shell s) {
					QueryJobs.basic(s, "p.A or p.B", kind, "Implementors");
					QueryJobs.name("of" + kind);
					QueryJobs.click(s, "Save");
				}
			});
			PluginJobs.menu(tasks(), "New search query");
		}
		assertEquals("match type:\"p.A+\" or type:\"p.B+\";", repository.getQueryString("ofType"));
		assertEquals("match type:\"p.A+.einit\" or type:\"p.B+.einit\";", repository.getQueryString("ofConstructor"));
	}

	@Test
	public void rankQuerySavedAfterFailedSaves() throws Exception {
		PrismRepository repository = demo();
		// A one-slot array, because the anonymous step cannot assign to a local of the test.
		final String[] scope = new String[1];
		QueryJobs.when("New rank settings", new QueryJobs.Step() {
			public void run(Shell s) {
				// The browse dialog is matched by the empty title; the three loop steps take the
				// first child down to A.java, and the members whose text contains run( or helper(
				// are checked, giving the scope " p.A.run() or p.A.helper()".
				QueryJobs.when("", new QueryJobs.Step() {
					public void run(Shell browse) {
						Tree tree = (Tree) QueryJobs.control(browse, Tree.class, null, 0);
						TreeItem type = tree.getItem(0);
						for (int level = 0; level < 3; level++) // src, p, A.java
							type = QueryJobs.expand(tree, type).getItem(0);
						for (TreeItem m : QueryJobs.expand(tree, type).getItems())
							m.setChecked(m.getText().contains("run(") || m.getText().contains("helper("));
						QueryJobs.click(browse, "OK");
					}
				});
				QueryJobs.click(s, "Assist...");
				Text text = (Text) QueryJobs.control(s, Text.class, null, 0);
				scope[0] = text.getText();
				// Saves with an unparsable scope, a cancelled name and a name with a space: the
				// next Save asks for a name again
				text.setText("p.A\"");
				QueryJobs.name("unparsable");
				QueryJobs.click(s, "Save");
				// With an empty scope, Save asks for a name and Cancel is pressed, so nothing is
				// saved; "two words" is then refused and only "ranked" is stored, which is why
				// exactly one config is expected.
				text.setText("");
				QueryJobs.when("Save", new QueryJobs.Step() {
					public void run(Shell input) {
						QueryJobs.click(input, "Cancel");
					}
				});
				QueryJobs.click(s, "Save");
				QueryJobs.name("two words");
				QueryJobs.click(s, "Save");
				QueryJobs.name("ranked");
				QueryJobs.click(s, "Save");
			}
		});
		PluginJobs.menu(tasks(), "New rank query");
		assertEquals(" p.A.run() or p.A.helper()", scope[0]);
		assertEquals(1, repository.getAllConfigs().length);
		assertEquals("ranked", repository.getAllConfigs()[0].name);
		String shown = shown();
		assertTrue(shown, shown.contains("Invalid expression in the scoping query") && shown.contains("Name cannot have spaces"));
	}

	@Test
	public void closedFingerprintsViewLeavesThePage() throws Exception {
		IWorkbenchPage page = PluginJobs.page;
		IPerspectiveDescriptor prism = page.getPerspective();
		// closed in every perspective that shows it
		for (IPerspectiveDescriptor perspective : page.getOpenPerspectives()) {
			page.setPerspective(perspective);
			if (page.findView(VIEW) != null)
				page.hideView(page.findView(VIEW));
		}
		page.setPerspective(prism);
		// Reads the page's private selection service and its listener list by reflection; no
		// TaskFingerprintView may remain registered once the view is closed everywhere.
		Field field = page.getClass().getDeclaredField("selectionService");
		field.setAccessible(true);
		Object service = field.get(page);
		field = service.getClass().getDeclaredField("listeners");
		field.setAccessible(true);
		for (Object listener : ((ListenerList) field.get(service)).getListeners())
			assertFalse(listener instanceof TaskFingerprintView);
	}
}
