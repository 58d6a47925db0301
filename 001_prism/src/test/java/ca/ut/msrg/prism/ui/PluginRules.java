package ca.ut.msrg.prism.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.ut.msrg.prism.FileDB;
import ca.ut.msrg.prism.PrismPlugin;
import ca.ut.msrg.prism.PrismRepository;
import ca.ut.msrg.prism.PrismUI;
import ca.ut.msrg.prism.views.Util;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules that Load and the saved queries rest on, inside Eclipse (they read the plug-in's
 * preferences): the indexer's command line and its error signal, the repositories that FileDB keeps
 * in the working directory, and the replay of their stored queries.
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
		String dir = fakeIndexer("echo \"$@\" > args; echo working >&2");
		HashSet<String> files = new HashSet<String>();
		files.add("/ws/x/src/p/A.java");
		HashSet<String> jars = new HashSet<String>();
		jars.add("/jdk/lib/jrt-fs.jar");
		assertTrue(Util.generateIndex(files, jars, "x"));
		assertEquals("-classpath " + dir + "/lib/aspectjrt.jar:/jdk/lib/jrt-fs.jar @" + workingdir + "/temp.lst -prismdirectory "
				+ workingdir + " -prismname x.prism\n", new String(Files.readAllBytes(new File(workingdir, "args").toPath())));
		assertEquals("/ws/x/src/p/A.java\n", new String(Files.readAllBytes(new File(workingdir, "temp.lst").toPath())));
		assertEquals(workingdir + "/x.prism", PrismUI.getInstance().getRepository().getRepo("x"));
	}

	@Test
	public void indexerErrorFailsTheLoad() throws Exception {
		fakeIndexer("echo 'A.java:1 [error] ; expected' >&2");
		HashSet<String> jars = new HashSet<String>();
		jars.add("/jdk/lib/jrt-fs.jar");
		assertFalse(Util.generateIndex(new HashSet<String>(), jars, "x"));
		assertEquals("A.java:1 [error] ; expected", PrismUI.error.get(PrismUI.ErrorType.PROJECTINIT));
		assertFalse(PrismUI.getInstance().getRepository().hasRepo("x"));
	}

	@Test
	public void repositoriesOutliveTheSession() {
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
}
