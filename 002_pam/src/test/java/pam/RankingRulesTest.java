/*
 * Checks the pieces the ranking rests on directly, without an index. It covers name ids, CountHash
 * order and tie ranks, ConceptHash selection and serialization, and the matrix operations. It also
 * runs GoogleRanking and Kleinberg on a five-name relation built in rank. Each test makes its own
 * objects, so the tests share no state except System.out, which matrixOperations swaps and
 * restores.
 */
package pam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import prism.framework.NumericalNameTable;

/**
 * The rules the ranking rests on: name ids, CountHash order and ranks, the matrix operations,
 * and both engines on a hand-made relation.
 */
public class RankingRulesTest {

	@Test
	public void nameTableHandsOutDenseIds() {
		NumericalNameTable t = new NumericalNameTable();
		t.put("a");
		t.put("b");
		// Ids are dense from 0 in first-insert order; a repeated put keeps the first id, and an
		// unknown name gives -1.
		t.put("a");
		assertEquals(1, t.getNumber("b"));
		assertEquals(-1, t.getNumber("c"));
		assertEquals("a", t.getName(0));
		assertArrayEquals(new String[] { "a", "b" }, t.getAllNames());
		// After clear the numbering restarts, so the next name gets id 0 again.
		t.clear();
		t.put("c");
		assertEquals(0, t.getNumber("c"));
	}

	@Test
	public void expandComponentTakesTheLastSummedType() {
		NumericalNameTable t = new NumericalNameTable();
		for (String n : new String[] { "a", "b", "c", "d" })
			t.put(n);
		// Only row 0, for a, has entries: 0 for a and d, -1 for b and 2 for c. The expected
		// expansion of {a} is {c}.
		int[][] callmap = { { 0, -1, 2, 0 }, new int[4], new int[4], new int[4] };
		assertEquals(new HashSet<String>(Arrays.asList("c")),
				Miner.expandComponent(callmap, new HashSet<String>(Arrays.asList("a")), t));
	}

	@Test
	public void countHashSortsAscendingAndRanksTiesAlike() {
		CountHash c = new CountHash();
		String[] names = { "e", "b", "c", "d", "a" };
		double[] counts = { 10, 8, 8, 8, 5 };
		for (int i = 0; i < names.length; i++)
			c.put(names[i], counts[i]);
		// After sort the names run by ascending count: a with 5 comes first and e with 10 comes
		// last.
		c.sort();
		assertEquals("a", c.getAllNames()[0]);
		assertEquals("e", c.getAllNames()[4]);
		// Before rankSort, e reads as rank 2.0, not the 5 it gets afterwards.
		assertEquals(2.0, c.getRank("e"), 0);
		c.rankSort();
		// Ties share their lowest position: b, c and d, all with count 8, take rank 2, and e,
		// fifth in order, takes 5.
		assertEquals(1, c.getRank("a"), 0);
		assertEquals(2, c.getRank("b"), 0);
		assertEquals(2, c.getRank("c"), 0);
		assertEquals(2, c.getRank("d"), 0);
		assertEquals(5, c.getRank("e"), 0);
		for (int i = 0; i < names.length; i++)
			c.remove(names[i]);
		assertEquals(0, c.size());
		// put without a count adds one on each call, so two puts give 2.
		c.put("f");
		c.put("f");
		assertEquals(2, c.get("f"), 0);
		assertTrue(c.contains("f"));
	}

	@Test
	public void conceptHashSelectsAnewAndKeepsItsGroups() throws Exception {
		ConceptHash h = new ConceptHash();
		h.put("a", "b", 2);
		h.put("c", "d", 1);
		assertEquals(0, h.getUsage("x", "b"));
		// A second selectRange replaces the first selection rather than adding to it, so only c
		// remains as a key.
		h.selectRange(Arrays.asList("a", "b"));
		h.selectRange(Arrays.asList("c"));
		assertArrayEquals(new String[] { "c" }, h.keys());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A round trip through Java serialization comes before initGroup, so the group methods are
		// checked on a deserialized copy.
		new ObjectOutputStream(b).writeObject(h);
		h = (ConceptHash) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		h.initGroup("g", "a");
		assertArrayEquals(new String[] { "g" }, h.groupFilter("a"));
	}

	@Test
	public void matrixOperations() {
		ArrayMatrix m = new ArrayMatrix(2, 2);
		m.set(0, 1, 1);
		m.set(1, 0, 2);
		// m has 1 at (0,1) and 2 at (1,0). m times its transpose is diag(1, 4), so the
		// off-diagonal cell is 0.
		IMatrix p = m.multiply(m.transpose());
		assertEquals(1, p.get(0, 0), 0);
		assertEquals(0, p.get(0, 1), 0);
		assertEquals(4, p.get(1, 1), 0);
		// m plus its transpose has 3 in both off-diagonal cells, whichever side the transpose is
		// on.
		IMatrix s = m.add(m.transpose());
		assertEquals(3, s.get(0, 1), 0);
		assertEquals(3, m.transpose().add(m).get(1, 0), 0);
		// s is [[0,3],[3,0]]. The expected cell value 3/sqrt(18) equals sqrt(0.5), with 18 = 9 + 9
		// the sum of squares.
		s.normalizef2();
		assertEquals(Math.sqrt(0.5), s.get(1, 0), 1e-6);
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		m.print();
		System.setOut(out);
		// Rows print space-separated, one per line. Carriage returns are stripped so the check
		// holds on any line separator.
		assertEquals("0.0 1.0\n2.0 0.0\n", b.toString().replace("\r", ""));
		FrugalMatrix f = new FrugalMatrix(3, 3, 1, 0.5f);
		f.overwrite(2, 1, 4f);
		assertEquals(4f, f.get(2, 1), 0);
		// The overwritten cell reads 4, while the untouched cell (1,2) reads the 0.5 passed to the
		// constructor.
		assertEquals(0.5f, f.get(1, 2), 0);
	}

	// a, b, c and d all use hub; a also uses b and c
	private GoogleRanking rank(GoogleRanking g, int mode) {
		g.config_ = new MiningConfig();
		g.config_.mode_ = mode;
		// Only the mode and raw are set, and raw is true only for NATURAL.
		g.config_.raw = mode == MiningConfig.NATURAL;
		String[] users = { "a", "b", "c", "d" };
		for (int i = 0; i < users.length; i++)
			g.relation_.put(users[i], "hub", 1);
		g.relation_.put("a", "b", 1);
		g.relation_.put("a", "c", 1);
		g.mine();
		return g;
	}

	private String top(CountHash c) {
		String[] names = c.getAllNames();
		return names[names.length - 1];
	}

	@Test
	public void pageRankRanksTheUsedFirstInFanInAndTheUserInFanOut() {
		GoogleRanking g = rank(new GoogleRanking(), MiningConfig.NATURAL);
		assertEquals("hub", top(g.getCCTypes()));
		assertEquals("a", top(g.getMainTypes()));
	}

	@Test
	public void kleinbergGivesAuthoritiesAndHubsAndDiffRanks() {
		GoogleRanking g = rank(new Kleinberg(), MiningConfig.DIFF);
		assertEquals("hub", top(g.getCCTypes()));
		// Under DIFF the top of the five names gets rank 5.
		assertEquals(5, g.getCCTypes().getRank("hub"), 0);
		assertEquals("a", top(g.getMainTypes()));
	}
}
