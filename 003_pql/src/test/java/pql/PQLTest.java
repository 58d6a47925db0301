/*
 * Runs the PQL language end to end. index builds the demo index once per class by running the ajc
 * script as a separate process over the demo sources; every test then sends query text to the
 * shared PQL object through processQuery. Helpers turn a FootprintSet into a sorted set of
 * footprint strings, so expected results are written as TreeSet text. Definitions stay in the
 * shared PQL object across tests, and each test that uses a defined name defines it first.
 */
package pql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import pql.io.KeyboardConsole;
import pql.parser.PQLElement;

import prism.framework.CompositeFingerprint;
import prism.framework.PrismTask;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;

/**
 * The jobs of the PQL program, run through PQL.processQuery on an index that the indexer stand-in
 * builds from the source tree src/test/resources/demo, as the plug-in runs it.
 */
public class PQLTest {
	/**
	 * Relative to the working directory, so these tests and pql.io.Fixture find the same index.
	 */
	static File dir = new File("target/demo-index");
	static PQL pql;

	@BeforeClass
	public static void index() throws Exception {
		dir.mkdirs();
		File list = new File(dir, "temp.lst");
		PrintWriter w = new PrintWriter(new FileWriter(list));
		// Only the two demo source directories are listed, and from them only .java files.
		File[] files = { new File("src/test/resources/demo/shop"), new File("src/test/resources/demo/shop/util") };
		for (int i = 0; i < files.length; i++) {
			File[] sources = files[i].listFiles();
			for (int j = 0; j < sources.length; j++)
				if (sources[j].getName().endsWith(".java")) w.println(sources[j].getAbsolutePath());
		}
		w.close();
		// An older index is removed first, so the isFile check below proves this run wrote it.
		new File(dir, "demo.prism").delete();
		File ajc = new File("../stubs/prismajc/bin/ajc").getAbsoluteFile();
		// The script runs in the index directory with stderr merged into stdout, so read drains a
		// single stream.
		Process p = new ProcessBuilder(ajc.getPath(), "-classpath", new File(ajc, "../../lib/aspectjrt.jar").getPath(),
				"@" + list.getAbsolutePath(), "-prismdirectory", dir.getAbsolutePath(), "-prismname", "demo.prism")
				.directory(dir).redirectErrorStream(true).start();
		String out = read(p.getInputStream());
		// Output is read to its end before waitFor, so the child never stalls on a full pipe.
		p.waitFor();
		assertTrue("indexing failed: " + out, new File(dir, "demo.prism").isFile());
		pql = new PQL();
		pql.init(new String[] { new File(dir, "demo.prism").getPath() });
	}

	static String read(InputStream in) throws IOException {
		StringBuffer b = new StringBuffer();
		// Each byte becomes one char until read returns -1 at end of stream.
		for (int c; (c = in.read()) >= 0;) b.append((char) c);
		return b.toString();
	}

	static Object value(String query) {
		// The value is a FootprintSet or a Vector for results, a String for errors and some
		// builtins, and null for definitions, as the tests below rely on.
		return pql.processQuery(query).getValue();
	}

	/** the footprints of a result, each printed as its element */
	static TreeSet found(Object result) {
		// Any other result, such as a syntax error string, fails here with the value in the
		// message.
		assertTrue("not a footprint set: " + result, result instanceof FootprintSet);
		// A TreeSet sorts and deduplicates the strings, so toString gives a stable bracketed list
		// to compare.
		TreeSet s = new TreeSet();
		for (Iterator i = ((FootprintSet) result).getIterator(); i.hasNext();)
			s.add(String.valueOf(((PrismFootprint) i.next()).getFootprint()));
		return s;
	}

	static TreeSet found(String query) {
		return found(value(query));
	}

	static TreeSet set(String[] a) {
		TreeSet s = new TreeSet();
		for (int i = 0; i < a.length; i++) s.add(a[i]);
		return s;
	}

	static void assertFound(String expected, String query) {
		assertEquals(query, expected, found(query).toString());
	}

	@Test
	public void definitionsAndList() {
		// Definitions alone give a null value; each element kind is defined once here and matched
		// below.
		assertNull(value("type all = \"shop..*\"; call get = \"shop..*.get*(..)\"; field sf = \"java.lang.String *..*.*\";"
				+ " fieldref items = \"*..* shop.Cart.items\"; lex lx = \"author\"; component comp = \"^de.*$\";"
				+ " any an = \"shop.Item\";"));
		assertFound("[shop.Book, shop.Cart, shop.Cart$Entry, shop.Item, shop.Product, shop.Shop, shop.util.Money]", "match all;");
		assertFound("[java.lang.String shop.Book.getName()]", "match get;");
		assertFound("[java.lang.String shop.Book.author, java.lang.String shop.Product.name]", "match sf;");
		// Counted on the FootprintSet itself, so references that print alike are still counted
		// separately.
		assertEquals(5, ((FootprintSet) value("match items;")).size());
		assertEquals(5, found("match lx;").size());
		assertFound("[demo]", "match comp;");
		assertFound("[boolean java.util.Vector.add(shop.Item), int shop.Item.price(), shop.Item, void shop.Cart.add(shop.Item)]",
				"match an;");
		TreeSet listed = new TreeSet();
		Vector v = (Vector) value("list");
		for (int i = 0; i < v.size(); i++) listed.add(((PQLElement) v.get(i)).getName());
		// containsAll lets the list also hold names defined by other tests.
		assertTrue(listed.toString(), listed.containsAll(set(new String[] { "all", "get", "sf", "items", "lx", "comp", "an" })));
	}

	@Test
	public void kindsInline() {
		assertFound("[shop.Book]", "match type:\"shop.Book\";");
		assertFound("[java.lang.String shop.Book.getName()]", "match call:\"shop..*.get*(..)\";");
		assertFound("[java.lang.String shop.Book.author, java.lang.String shop.Product.name]",
				"match field:\"java.lang.String *..*.*\";");
	}

	@Test
	public void typePatterns() {
		// A trailing + takes the type and its subtypes, and a trailing - the type and its
		// supertypes. Book's supertypes are Product and Item.
		assertFound("[shop.Book, shop.Product]", "match type:\"shop.Product+\";");
		assertFound("[shop.Book, shop.Item, shop.Product]", "match type:\"shop.Book-\";");
		assertFound("[shop.Cart$Entry]", "match type:\"*..*$*\";");
	}

	@Test
	public void fieldReferences() {
		// Product.price, a field named like a method of its class: each reference once
		assertEquals(2, ((FootprintSet) value("match fieldref:\"shop.Product.price\";")).size());
		assertFound("[java.io.PrintStream java.lang.System.out]", "match fieldref:\"java.lang.System.out\";");
	}

	@Test
	public void booleans() {
		// and intersects {Book, Product} with {Book, Item, Product}; xor keeps what is in exactly
		// one set, which is Item.
		assertFound("[shop.Book, shop.Product]", "match type:\"shop.Product+\" and type:\"shop.Book-\";");
		assertFound("[shop.Item]", "match type:\"shop.Product+\" xor type:\"shop.Book-\";");
		// Only Book results, so and binds tighter than or: Item and Cart is empty.
		assertFound("[shop.Book]", "match type:\"shop.Book\" or type:\"shop.Item\" and type:\"shop.Cart\";");
		String notBook = "[shop.Cart, shop.Cart$Entry, shop.Item, shop.Product, shop.Shop, shop.util.Money]";
		assertFound(notBook, "match not type:\"shop.Book\";");
		// not inside a definition negates the pattern, so bp is Book plus every type other than
		// Product.
		value("type nb = not \"shop.Book\"; type bp = \"shop.Book\" or not \"shop.Product\";");
		assertFound(notBook, "match nb;");
		assertFound("[shop.Book, shop.Cart, shop.Cart$Entry, shop.Item, shop.Shop, shop.util.Money]", "match bp;");
	}

	@Test
	public void branches() {
		// the definitions that pam's ControlBlock sends in one input, on calls and fields of any package
		value("call allcall = \"*..*.*(..)\";fieldref allfield = \"* *..*.*\";branch ibc = if@allcall;"
				+ "branch ibf = if@allfield;branch ib = ibc or ibf;branch wc=while@allcall;branch wf = while@allfield; "
				+ "branch w = wc or wf;branch swc=switch@allcall;branch swf = switch@allfield; branch sw = swc or swf;"
				+ "branch allbranches = ib or w or sw;");
		assertFound("[if java.lang.String shop.Book.getAuthor(), switch java.lang.String shop.Cart.show(int), "
				+ "while int shop.Cart.total()]", "match allbranches;");
		// The @ form also takes an inline call pattern in place of a defined name.
		assertFound("[while int shop.Cart.total()]", "match while@call:\"*..*.size()\";");
	}

	@Test
	public void filterFingerprintAndIn() {
		value("filter cb = type:\"shop.Cart\" or type:\"shop.Book\"; fingerprint fp = type:\"shop.Book\" or call:\"*..*.price()\";"
				+ " call tocart = \"*..*.*(..)\" in type:\"shop.Cart\";");
		assertFound("[java.lang.Object java.util.Vector.get(int), java.lang.String shop.Book.getName()]",
				"match call:\"*..*.get*(..)\" within cb;");
		assertFound("[int shop.Item.price(), shop.Book]", "match fp;");
		// An inline or of both types as the within scope gives the same calls as the named filter
		// cb.
		assertFound("[java.lang.Object java.util.Vector.get(int), java.lang.String shop.Book.getName()]",
				"match call:\"*..*.get*(..)\" within type:\"shop.Cart\" or type:\"shop.Book\";");
		assertFound("[int shop.Cart.total(), java.lang.String shop.Cart.show(int), shop.Cart shop.Cart.iinit(), "
				+ "void shop.Cart.add(shop.Book)]", "match tocart;");
	}
	@Test
	public void namedQuery() {
		// A stored query yields null like any definition and becomes a task that getTask finds by
		// name.
		assertNull(value("query carts = match type:\"shop.Cart\";"));
		PrismTask t = pql.getTask("carts");
		assertEquals("carts", t.getName());
		assertFound("[shop.Cart]", "match carts;");
		// match and eval of the stored name give the same set.
		assertFound("[shop.Cart]", "eval carts;");
		// list shows the stored query by its fingerprint
		assertTrue(((Vector) value("list")).toString().contains("query carts type declaration: shop.Cart"));
	}

	@Test
	public void withinAndAround() {
		value("query cart = match type:\"shop.Cart\";");
		String[] inCart = { "boolean java.util.Vector.add(shop.Item)", "int java.util.Vector.size()",
				"int shop.Cart.total()", "int shop.Item.price()", "java.lang.Object java.util.Vector.get(int)",
				"java.lang.String shop.util.Money.format(int)" };
		assertEquals(set(inCart), found("match call:\"*..*.*(..)\" within match type:\"shop.Cart\";"));
		// iwithin on the stored query gives the same calls as within on the inline match.
		assertEquals(set(inCart), found("match call:\"*..*.*(..)\" iwithin cart;"));
		assertFound("[java.lang.String shop.Book.getName()]", "match call:\"*..*.get*(..)\" within not cart;");
		assertFound("[shop.Cart]", "match cart;");
		// around keeps the types that contain a match of the inner query, and only Cart calls
		// size.
		assertFound("[shop.Cart]", "match type:\"*..*\" around match call:\"*..*.size()\";");
		// Negating the inner part gives every other type, whether not comes before match or before
		// the bare pattern.
		assertFound("[shop.Book, shop.Cart$Entry, shop.Item, shop.Product, shop.Shop, shop.util.Money]",
				"match type:\"*..*\" around not match call:\"*..*.size()\";");
		assertFound("[shop.Book, shop.Cart$Entry, shop.Item, shop.Product, shop.Shop, shop.util.Money]",
				"match type:\"*..*\" around not call:\"*..*.size()\";");
		assertFound("[demo]", "match component:\"^.*$\" around type:\"shop.Book\";");
	}

	@Test
	public void setOperations() {
		// Product+ is {Book, Product} and Product- is {Item, Product}, so the union has three
		// types, the intersection is Product and the difference is Book.
		assertFound("[shop.Book, shop.Item, shop.Product]", "match type:\"shop.Product+\" union match type:\"shop.Product-\";");
		assertFound("[shop.Product]", "match type:\"shop.Product+\" intersect match type:\"shop.Product-\";");
		assertFound("[shop.Book]", "match type:\"shop.Product+\" diff match type:\"shop.Product-\";");
	}

	@Test
	public void batch() {
		// Queries in a batch are separated by semicolons or commas. The value is a Vector with one
		// set per query, in order.
		Vector v = (Vector) value("batch { match type:\"shop.Book\"; match type:\"shop.Item\", match call:\"*..*.size()\" }");
		assertEquals(3, v.size());
		assertEquals("[shop.Book]", found(v.get(0)).toString());
		assertEquals("[shop.Item]", found(v.get(1)).toString());
		assertEquals("[int java.util.Vector.size()]", found(v.get(2)).toString());
		// the console prints each set of a batch through toString, one footprint a line
		assertTrue(v.get(0).toString(), v.get(0).toString().matches("demo:\\d+:\\d+:shop.Book"));
	}

	@Test
	public void converters() {
		// declaredin gives a Vector of strings, each a member followed after a colon by its
		// declaring type; Product's price is declared in Item.
		Vector v = (Vector) value("declaredin(match type:\"shop.Product.*(..)\");");
		assertTrue(v.toString(), v.contains("int shop.Product.price():shop.Item"));
		assertTrue(v.toString(), v.contains("java.lang.String shop.Product.getName():shop.Product"));
		assertFound("[shop.Book, shop.Item, shop.Product]", "toparents(match type:\"shop.Book\");");
		assertFound("[shop.Book, shop.Item, shop.Product]", "tochildren(match type:\"shop.Item\");");
		assertFound("[shop.Book, shop.Item, shop.Product]", "toextension(match type:\"shop.Product\");");
		assertFound("[shop.Book]", "match tochildren(match type:\"shop.Item\") around call:\"*..*.getName()\";");
		assertFound("[shop.Item, shop.Product]", "match toparents(match type:\"shop.Book\") around not call:\"*..*.getName()\";");
		assertFound("[shop.Book, shop.Item, shop.Product]", "match toextension(match type:\"shop.Book\") within match component:\"demo\";");
	}

	@Test
	public void syntaxError() {
		// Errors come back as the value string rather than as an exception, and the shared PQL
		// still answers the query that follows.
		assertEquals("Syntax error: line 1:1: expecting EOF, found 'count'", value("count(match type:\"shop.Book\");"));
		assertEquals("Syntax error: Variable nosuch is undefined.", value("match nosuch;"));
		assertFound("[shop.Book]", "match type:\"shop.Book\";");
	}

	@Test
	public void builtins() {
		// The components builtin returns the names, each followed by a space.
		assertEquals("demo ", value(" components "));
		assertEquals("Library type. Cannot find the source. java.util.Vector", value("show java.util.Vector:0:1"));
	}

	@Test
	public void configAndIgnore() throws IOException {
		File config = new File(dir, "groups.properties");
		PrintWriter w = new PrintWriter(new FileWriter(config));
		w.println("items=match type:\"shop.Item+\"");
		w.close();
		PQL p = new PQL();
		// A separate PQL gets a config file of named queries and an ignore query. items then lacks
		// Product, which Item+ would otherwise include.
		p.init(new String[] { new File(dir, "demo.prism").getPath(), "-host", "localhost:8888", "-config", config.getPath(),
				"-ignore", "match", "type:\"shop.Product\";" });
		Object o = p.processQuery("match items;").getValue();
		assertEquals("[shop.Book, shop.Item]", found(o).toString());
		// Config entries become named tasks, like stored queries.
		assertEquals("items", p.getTask("items").getName());
	}

	@Test
	public void parseQuery() {
		PrismTask t = pql.parseQuery("match type:\"shop.Book\" or type:\"shop.Item\";");
		assertTrue(t.getFingerprint() instanceof CompositeFingerprint);
		// parseQuery returns null both for a definition and for input that ends after within.
		assertNull(pql.parseQuery("type pq = \"shop.Book\";"));
		assertNull(pql.parseQuery("match type:\"shop.Book\""+" within"));
	}

	@Test
	public void keyboardConsole() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The directory is listed before the run, so that afterwards only log files the console
		// created are deleted.
		String[] before = new File(".").list();
		try {
			System.setIn(new ByteArrayInputStream("match type:\"shop.Book\";\nmatch call:\"*..*.add(..)\" within type:\"shop.Cart\";\n".getBytes()));
			System.setOut(new PrintStream(b));
			// run returns once both input lines are consumed and the input ends.
			new KeyboardConsole(pql).run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String[] after = new File(".").list();
		for (int i = 0; i < after.length; i++)
			if (after[i].endsWith(".log") && !Arrays.asList(before).contains(after[i])) new File(after[i]).delete();
		String[] lines = b.toString().split("\n");
		assertEquals("pql>demo:28:257:shop.Book:C", lines[2]);
		assertEquals("pql>void shop.Cart.add(shop.Item):152:158:boolean java.util.Vector.add(shop.Item):demo", lines[3]);
	}
}
