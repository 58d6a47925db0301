/*
 * Creates the demo projects and drives the plug-in's project-level jobs inside the running
 * workbench, checking the window, views, index files and the repository after each. The methods
 * run in name order because each test starts from the state the previous one left: test2 loads
 * demo, test3 and test4 switch between demo and demo2, and test5 and test6 delete projects.
 * window, page and store are set once in projects() and are also read by PluginRules and
 * QueryJobs. An empty Drive.dialogs means no message dialog opened during the run so far.
 */
package ca.ut.msrg.prism.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;
import ca.ut.msrg.prism.views.ProjectView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.ObjectPluginAction;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import prism.Prism;

/**
 * The plug-in's jobs, run inside the Eclipse of eclipse/run by Drive: the preference page, Load and
 * Reload from a project's context menu, and ProjectView's menu and double-click. Two small Java
 * projects, demo and demo2, are created first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginJobs {

	/**
	 * Static so that PluginRules and QueryJobs can reach the same workbench objects without
	 * looking them up again.
	 */
	static IWorkbenchWindow window;
	static IWorkbenchPage page;
	static IPreferenceStore store;

	@BeforeClass
	public static void projects() throws Exception {
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		page = window.getActivePage();
		store = PrismPlugin.getDefault().getPreferenceStore();
		// The shape of A is relied on later: run() increments count and calls helper(), helper()
		// prints count, and idle() is called by nobody.
		project("demo", "package p;\npublic class A {\n\tint count;\n\tpublic void run() { count++; helper(); }\n\tvoid helper() { System.out.println(count); }\n\tvoid idle() { }\n}\n");
		project("demo2", "package p;\npublic class B {\n\tpublic String name() { return \"b\"; }\n}\n");
	}

	/**
	 * Creates and opens the project, gives it the Java nature, puts the single source file in
	 * src/p, sets the classpath to src plus the JRE container with output in bin, and runs a full
	 * build before returning.
	 */
	static IProject project(String name, String source) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		src.getFolder("p").create(true, true, null);
		// The file name is the text between "class " and the first " {"; for "public class A {"
		// that is "A", so the file is src/p/A.java.
		src.getFolder("p").getFile(source.substring(source.indexOf("class ") + 6, source.indexOf(" {")) + ".java")
				.create(new ByteArrayInputStream(source.getBytes()), true, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) },
				p.getFolder("bin").getFullPath(), null);
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return p;
	}

	/** Runs the project context-menu action of plugin.xml whose delegate is the given class. */
	static void popup(String delegate, String project) {
		// Takes the first action in any popupMenus contribution whose class attribute equals the
		// delegate, selects the named project for it, runs it and returns; if nothing matches, the
		// test fails.
		for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement a : c.getChildren("action"))
				if (delegate.equals(a.getAttribute("class"))) {
					ObjectPluginAction action = new ObjectPluginAction(a, a.getAttribute("id"), IAction.AS_PUSH_BUTTON);
					action.selectionChanged(new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
					action.run();
					return;
				}
		throw new AssertionError("no popup action " + delegate);
	}

	static File index(String project) {
		// For example, project "demo" gives <workingdir>/demo.prism, read from the "workingdir"
		// preference at each call.
		return new File(store.getString("workingdir"), project + ".prism");
	}

	static String running() {
		return PrismUI.getInstance().getRepository().getRunningProject();
	}

	/**
	 * Depth-first and in child order, and a matching Composite is still descended into, so the
	 * position in found follows the widget tree; QueryJobs.control picks controls by that
	 * position.
	 */
	static void controls(Composite c, Class type, Vector found) {
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Composite)
				controls((Composite) child, type, found);
		}
	}

	@Test
	public void test1Preferences() {
		// Not blocking on open, so the test keeps running on the UI thread while the dialog is
		// shown.
		PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(window.getShell(), "ca.ut.msrg.prism.views.Prismpreference", null, null);
		d.setBlockOnOpen(false);
		d.open();
		PreferencePage prism = (PreferencePage) d.getSelectedPage();
		Vector texts = new Vector();
		controls((Composite) prism.getControl(), Text.class, texts);
		// The page is expected to hold exactly two Text fields: the indexer home first, then the
		// working directory.
		assertEquals(2, texts.size());
		String home = ((Text) texts.get(0)).getText();
		assertTrue(new File(home, "bin/ajc").canExecute());
		String workingdir = ((Text) texts.get(1)).getText();
		String other = new File(workingdir).getParent();
		((Text) texts.get(1)).setText(other);
		assertTrue(prism.performOk());
		assertEquals(other, store.getString("workingdir"));
		((Text) texts.get(1)).setText(workingdir);
		prism.performOk();
		d.close();
		assertEquals(home, store.getString("prismajc"));
		assertEquals(workingdir, store.getString("workingdir"));
	}

	@Test
	public void test2Load() {
		popup("ca.ut.msrg.prism.popup.actions.Load", "demo");
		assertEquals("", Drive.dialogs.toString());
		assertEquals("demo", running());
		assertTrue(index("demo").isFile());
		assertNotNull(Prism.getInstance().getCurrentWorld().lookUp("p.A"));
		assertEquals("Prism - demo", window.getShell().getText());
		assertEquals("ca.ut.msrg.prism.views.Perspective", page.getPerspective().getId());
		assertNotNull(page.findView("ca.ut.msrg.prism.views.TaskFingerprintView"));
		assertEquals("Footprints - demo", page.findView("ca.ut.msrg.prism.views.FootPrintView").getTitle());
	}

	@Test
	public void test3Reload() {
		// demo2 is loaded first and demo's index is deleted, so the Reload of demo below can only
		// pass if it rebuilds the index and switches back.
		popup("ca.ut.msrg.prism.popup.actions.Load", "demo2");
		assertEquals("demo2", running());
		assertTrue(index("demo").delete());
		popup("ca.ut.msrg.prism.popup.actions.Reload", "demo");
		assertEquals("", Drive.dialogs.toString());
		assertTrue(index("demo").isFile());
		assertEquals("demo", running());
		assertEquals("Prism - demo", window.getShell().getText());
	}

	@Test
	public void test4ProjectView() throws Exception {
		// viewer is a private field of ProjectView, reached by reflection to get at its table.
		Field viewer = ProjectView.class.getDeclaredField("viewer");
		viewer.setAccessible(true);
		Table table = ((TableViewer) viewer.get(page.showView("ca.ut.msrg.prism.views.ProjectView"))).getTable();
		assertEquals("demo", table.getItem(0).getText());
		assertEquals("demo2", table.getItem(1).getText());
		table.setSelection(1);
		menu(table, "Load Project");
		assertEquals("demo2", running());
		assertEquals("Footprints - demo2", page.findView("ca.ut.msrg.prism.views.FootPrintView").getTitle());
		assertTrue(index("demo").delete());
		table.setSelection(0);
		menu(table, "Reload Project");
		assertTrue(index("demo").isFile());
		assertEquals("demo", running());
		table.setSelection(1);
		// A default-selection event stands for a double-click on the demo2 row, which must load
		// demo2.
		table.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("demo2", running());
		assertEquals("", Drive.dialogs.toString());
	}

	/** Shows the context menu of the control and runs its item. */
	static void menu(Control control, String item) {
		Menu menu = control.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem i : menu.getItems())
			if (item.equals(i.getText()))
				i.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	@Test
	public void test5DeleteLoadedProject() throws Exception {
		// ProjectView is hidden while demo3 is loaded and shown again afterwards; deleting the
		// loaded project must then leave no running project and open no dialog.
		page.hideView(page.findView("ca.ut.msrg.prism.views.ProjectView"));
		IProject p = project("demo3", "package p;\npublic class C {\n}\n");
		popup("ca.ut.msrg.prism.popup.actions.Load", "demo3");
		assertEquals("demo3", running());
		page.showView("ca.ut.msrg.prism.views.ProjectView");
		p.delete(true, null);
		assertEquals(null, running());
		assertEquals("", Drive.dialogs.toString());
	}

	@Test
	public void test6CloseProjectViewWithoutProject() throws Exception {
		// A fresh repository has no running project; hiding ProjectView and then creating and
		// deleting demo4 must still open no dialog.
		PrismUI.getInstance().setRepository(new PrismRepository());
		page.hideView(page.findView("ca.ut.msrg.prism.views.ProjectView"));
		project("demo4", "package p;\npublic class D {\n}\n").delete(true, null);
		assertEquals("", Drive.dialogs.toString());
	}
}
