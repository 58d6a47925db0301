/*
 * Exercises the ranking job on the shared fixture index in three ways: Miner and Quantifier run as
 * mains through Fixture.run, and rank builds a MiningConfig from a command string and drives
 * Miner.getInstance directly. The assertions read the last name of each ranking as its top. A
 * partition test also indexes fifty generated classes into a temporary directory with
 * prismajc.Main and deletes that directory afterwards.
 */
package pam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import pql.PQL;

/**
 * The ranking job as the command line, the plug-in and Quantifier run it, on the fixture index
 * where every class calls shop.Log.
 */
public class MiningJobsTest {
	static String repo;

	@BeforeClass
	public static void index() throws Exception {
		repo = Fixture.repo();
	}

	/**
	 * Trims first so a trailing newline does not leave an empty last element.
	 */
	private static String last(String output) {
		String[] lines = output.trim().split("\n");
		return lines[lines.length - 1];
	}

	@Test
	public void minerMainPrintsTheFanInRanking() throws Exception {
		// The index path comes first; the rest are flag and value pairs.
		String out = Fixture.run("Miner", repo, "-mode", "hybrid", "-confidence", "1.9");
		assertTrue(last(out).startsWith("shop.Log "));
		// a subtype of a type that a main type uses, added by the expansion
		assertTrue(out.substring(out.lastIndexOf("expanded main types")).contains("\nshop.GiftCardPayment "));
	}

	@Test
	public void minerMainWithPartitions() throws Exception {
		// a group leaves five names: one partition, too small to mine
		File groups = File.createTempFile("groups", ".properties");
		FileWriter w = new FileWriter(groups);
		w.write("rest=match type:\"shop.*\" and not type:\"shop.*Payment\" and not type:\"shop.Log\";\n");
		w.close();
		String out = Fixture.run("Miner", repo, "-partition", "true", "-group", groups.getPath());
		// Deleted right after the run, before any assertion can fail and leave it behind.
		groups.delete();
		assertTrue(out, out.contains("Partition : 1 consists of 5 types:"));
		// fifty types in the default package take the package-based island search
		File dir = Files.createTempDirectory("nopackage").toFile();
		File list = new File(dir, "sources.lst");
		w = new FileWriter(list);
		for (int i = 0; i < 50; i++) {
			File f = new File(dir, "C" + i + ".java");
			w.write(f.getPath() + "\n");
			FileWriter c = new FileWriter(f);
			// Each class Ci calls C((i+1) mod 50), so C49 calls C0 and the fifty classes form one
			// call cycle.
			c.write("public class C" + i + " { static void f() { C" + (i + 1) % 50 + ".f(); } }");
			c.close();
		}
		w.close();
		// Indexed with an empty class path into its own temporary directory, apart from the shared
		// fixture.
		prismajc.Main.main(new String[] { "-classpath", "", "@" + list, "-prismdirectory", dir.getPath(), "-prismname", "c.prism" });
		out = Fixture.run("Miner", new File(dir, "c.prism").getPath(), "-partition", "true");
		// Deleted before the assertion so a failure does not leave the directory behind.
		FileMatrix2.deleteDir(dir);
		assertTrue(out, out.contains("Partition : 1 consists of 50 types:"));
	}

	/**
	 * As views/Util.doRanking runs it, with a RankDialog command.
	 */
	private CountHash[] rank(String command, boolean raw, Properties groups) {
		// The command string sets bias, rank type, level, qualification, confidence and engine;
		// the fields set below supply the rest.
		MiningConfig config = new MiningConfig(command);
		config.raw = raw;
		config.pql = new PQL();
		config.pql.init(new String[] { repo });
		config.groups = groups;
		config.repolocation = repo;
		// Only the engine name kleinberg picks Kleinberg; any other value falls back to
		// GoogleRanking.
		Object o = (config.engine_.equals("kleinberg")) ? new Kleinberg() : new GoogleRanking();
		((IMiner) o).setMiningConfig(config);
		Miner miner = Miner.getInstance();
		miner.init((IMiner) o, config);
		Vector[] vs = miner.start(config);
		// Only the first vector of the result is used: its element 0 is the ranking of used names
		// and element 1 the ranking of main names.
		return new CountHash[] { (CountHash) vs[0].get(0), (CountHash) vs[0].get(1) };
	}

	private static String top(CountHash c) {
		String[] names = c.getAllNames();
		// Takes the last name, which the assertions treat as the highest ranked.
		return names[names.length - 1];
	}

	@Test
	public void pageRankOnClassesBiasedNatural() {
		CountHash[] r = rank("-biased yes -ranktype natural -level class -qualify class -confidence 1.9 -engine pagerank ", false, null);
		assertEquals("shop.Log", top(r[0]));
		assertFalse(Arrays.asList(r[0].getAllNames()).contains("shop.Store"));
		assertTrue(r[1].getAllNames().length > 0);
	}

	@Test
	public void kleinbergOnMethodsUnbiasedDiff() {
		CountHash[] r = rank("-biased no -ranktype diff -level method -qualify class -confidence 1.9 -engine kleinberg ", true, null);
		assertEquals("void shop.Log.info(int)", top(r[0]));
		assertEquals("void shop.Store.main(java.lang.String[])", top(r[1]));
	}

	@Test
	public void groupsOfNamedQueriesRankAsOneName() {
		Properties groups = new Properties();
		// A group maps a name to a PQL query; its matches rank under the group name instead of
		// their own, as the asserts below check.
		groups.put("payment", "match type:\"shop.Payment\" or type:\"shop.CardPayment\";");
		CountHash[] r = rank("-biased yes -ranktype natural -level class -qualify class -confidence 1.9 -engine pagerank ", true, groups);
		List names = Arrays.asList(r[0].getAllNames());
		assertTrue(names.contains("payment"));
		assertFalse(names.contains("shop.CardPayment"));
		assertEquals("shop.Log", top(r[0]));
	}

	@Test
	public void quantifierPrintsCcAndMainTypes() throws Exception {
		// Saved before the run to check afterwards that Quantifier appended to the class path
		// rather than replacing it.
		String cp = System.getProperty("java.class.path");
		String out = Fixture.run("Quantifier", repo);
		// the jars go after the class path, which stays whole
		assertTrue(System.getProperty("java.class.path").startsWith(cp + File.pathSeparator));
		// The cc section runs from its heading up to the main types heading. The leading newline
		// in the match makes sure shop.Log starts a line.
		String cc = out.substring(out.indexOf("cc types are :"), out.indexOf("main types are :"));
		assertTrue(cc.contains("\nshop.Log "));
		assertTrue(last(out).startsWith("shop.Store "));
	}

	@Test
	public void testMainFindsTheReferencedCounts() throws Exception {
		// Test reads both maps from the working directory, so they are written there and deleted
		// in finally even when an assertion fails.
		File types = new File("teletypemap.txt");
		File calls = new File("telecallmap.txt");
		FileWriter w = new FileWriter(types);
		w.write("shop.Cart\nshop.Item:field\nshop.Item:add\n");
		w.close();
		w = new FileWriter(calls);
		w.write("void shop.Cart.add(shop.Item)\nvoid shop.Log.info(int):1\n\nint shop.Cart.total()\nint shop.Item.getPrice():2\nvoid shop.Log.info(int):3\n");
		w.close();
		try {
			String out = Fixture.run("Test", repo);
			assertFalse(out, out.contains("failed : shop.Cart\n"));
			assertTrue(out, out.contains("failed : shop.Store\n"));
		} finally {
			types.delete();
			calls.delete();
		}
	}
}
