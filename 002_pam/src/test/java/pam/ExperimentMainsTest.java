/*
 * Runs the package's experiment mains through Fixture.run, which captures what each main prints.
 * Before a run, the test puts the shared fixture index or small reference files at the relative or
 * absolute path that main reads. Tests that place files outside the fixture remove them, and any
 * directory left empty, in a finally block that stops at a given ancestor. Assertions match
 * fragments of the printed text, so they depend on each main's exact wording and line breaks.
 */
package pam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The experiment mains, each on input made where it looks for it.
 */
public class ExperimentMainsTest {
	/**
	 * Path of the fixture index, set once before the tests. Fixture.repo builds the index only on
	 * its first call, so every test class shares it.
	 */
	static String repo;

	@BeforeClass
	public static void index() throws Exception {
		repo = Fixture.repo();
	}

	@Test
	public void fieldStudyListsTheTypesDeclaringFieldsOfEachType() throws Exception {
		// FieldStudy runs with no arguments and finds its index at this path relative to the
		// working directory, so the index is copied there first.
		File f = new File("../prismjdtparser/jhotdraw.prism");
		Fixture.copy(repo, f);
		try {
			String out = Fixture.run("FieldStudy");
			assertTrue(out, out.contains("processing 0 of "));
			assertTrue(out, out.contains("shop.Order"));
		} finally {
			// Removal starts at the copy and climbs only while each parent is empty and is not the
			// parent of the working directory.
			Fixture.remove(f, new File(".."));
		}
	}

	@Test
	public void setRankingRanksPairs() throws Exception {
		File f = new File("/home/devuser/temp/joborigin.prism");
		Fixture.copy(repo, f);
		try {
			String out = Fixture.run("SetRanking");
			assertTrue(out.contains("iteration 49\n"));
			assertTrue(out.contains("->shop.Log:"));
		} finally {
			// A directory that still holds other files fails to delete, which ends the climb
			// there, well before the stop directory.
			Fixture.remove(f, new File("/home"));
		}
	}

	@Test
	public void blondelAndSimilarityOnItsOutput() throws Exception {
		String out = Fixture.run("Blondel", repo);
		assertTrue(out.contains("\ndigraph G {\n"));
		File saved = File.createTempFile("blondel", ".txt");
		FileWriter w = new FileWriter(saved);
		// Keeps the text after the line holding the last iteration marker and hands that remainder
		// to Similarity as its input file.
		w.write(out.substring(out.indexOf("\n", out.lastIndexOf("iteration ")) + 1));
		w.close();
		try {
			out = Fixture.run("Similarity", saved.getPath());
			assertTrue(out, out.contains("shop.Log:"));
		} finally {
			saved.delete();
		}
	}

	@Test
	public void fanInAgainstTheReferenceLists() throws Exception {
		File aspects = new File("reference/jobaspects.txt");
		File main = new File("reference/jobmain.txt");
		// Both reference lists sit in one directory under the working directory, created here when
		// absent.
		aspects.getParentFile().mkdirs();
		FileWriter w = new FileWriter(aspects);
		w.write("shop.Log\n");
		w.close();
		w = new FileWriter(main);
		w.write("shop.Store\n");
		w.close();
		try {
			String out = Fixture.run("FanIn", repo);
			// One name in each reference list yields this single row, which must match the tabs
			// and the space before the last value exactly.
			assertTrue(out, out.contains("\n1\t1\t1.0\t 1.0\n"));
		} finally {
			main.delete();
			// The main list is deleted first so that removing the aspect list can also delete the
			// then empty reference directory.
			Fixture.remove(aspects, new File("."));
		}
	}

	@Test
	public void arrayMatrixPrintsTheSimilarityRounds() throws Exception {
		String[] lines = Fixture.run("ArrayMatrix").split("\n");
		// free memory, time, free memory, blank, M, then 25 rounds of 4 rows and a blank, time
		assertEquals(4 + 4 + 25 * 5 + 1, lines.length);
		// Index 4 is the first row of M, which comes after the two free memory lines, the time
		// line and the blank line.
		assertEquals("0.0 1.0 0.0 0.0", lines[4]);
	}

	@Test
	public void fileMatrixReadsZeros() throws Exception {
		String[] lines = Fixture.run("FileMatrix2").split("\n");
		// split drops trailing empty strings, so exactly a thousand rows are printed.
		assertEquals(1000, lines.length);
		assertTrue(lines[999].startsWith("0.0 0.0 "));
	}

	@Test
	public void hardCodedGraphMains() throws Exception {
		// These mains run with no arguments, so their whole output is compared exactly, including
		// each newline.
		assertEquals("Start on row 0\nStart on row 1\nStart on row 2\nStart on row 3\n[]\nhi\n",
				Fixture.run("DetachableNodeFinder"));
		assertEquals("Start on row 0\nhi\n", Fixture.run("DirectedCycleFinder"));
		assertEquals("", Fixture.run("ControlBlock"));
	}
}
