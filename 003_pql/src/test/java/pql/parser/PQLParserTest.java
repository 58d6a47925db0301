/*
 * Tests the grammar by parsing text into one symbol table, so a later parse in the same test can
 * use names an earlier one defined; results are checked through the stored symbols, the returned
 * value or the AST, and rejections through the PQLException message.
 */
package pql.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

import prism.framework.BooleanCompositeTask;
import prism.framework.PrismTask;

/**
 * The rules of the grammar and its error paths, on a symbol table alone.
 */
public class PQLParserTest {
	/**
	 * JUnit makes a new instance per test, so definitions carry over only within one test method.
	 */
	SymbolTable st = new SymbolTable();
	PQLParser parser;

	Object parse(String text) throws Exception {
		parser = new PQLParser(new PQLLexer(new StringReader(text)));
		parser.symboltable_ = st;
		return parser.program();
	}

	/**
	 * Passes only on a PQLException whose message holds the phrase; a successful parse reaches
	 * fail(), whose AssertionError this catch does not take.
	 */
	void reject(String text, String message) throws Exception {
		try {
			parse(text);
			fail(text);
		} catch (PQLException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
		}
	}

	@Test
	public void reservedWords() throws Exception {
		// Each word must be refused both as an operator call and as a defined name, with the word
		// in the message.
		String[] reserved = { "count", "pick", "outof", "callmap", "typemap", "callrootmap", "ecallmap", "parentmap",
				"totype", "tofield", "tofieldref", "tocomponent", "tocall", "tomethod", "file", "filepattern" };
		for (int i = 0; i < reserved.length; i++) {
			reject(reserved[i] + "(match type:\"a\");", reserved[i]);
			reject("type " + reserved[i] + " = \"a\";", reserved[i]);
		}
		reject("query diff = match type:\"a\";", "diff");
	}

	@Test
	public void expressions() throws Exception {
		assertNull(parse("// or binds loosest, then xor, then and; not binds tightest\n"
				+ "filter x = a or b xor c and not /* d */ d;"));
		// Or, the loosest (relationship 3), sits at the root, with xor (4) and then and (2) nested
		// to the right.
		CompoundVariableX or = (CompoundVariableX) st.getSymbol("x").value_;
		assertEquals(3, or.getRelationship());
		CompoundVariableX xor = (CompoundVariableX) or.getRight();
		assertEquals(4, xor.getRelationship());
		CompoundVariableX and = (CompoundVariableX) xor.getRight();
		assertEquals(2, and.getRelationship());
		// Not applies only to d.
		assertTrue(and.getRight().negated() && !and.getLeft().negated());
		assertEquals("reference:a or reference:b xor reference:c and reference:d", or.toString());
		assertEquals(PQLElement.FILTER, st.getSymbol("x").type_);
		// With parentheses, and (2) becomes the root instead.
		parse("fingerprint f = (a or b) and c;");
		assertEquals(2, ((CompoundVariableX) st.getSymbol("f").value_).getRelationship());
		assertEquals(PQLElement.FINGERPRINT, st.getSymbol("f").type_);
	}

	@Test
	public void literals() throws Exception {
		// The escaped quote is unescaped; the rest of the pattern is kept as written.
		parse("fieldref r = \"a\\\"b *..*.*\";");
		assertEquals("a\"b *..*.*", ((VariableX) st.getSymbol("r").value_).value_);
		assertEquals(PQLElement.FIELDREFPATTERN, st.getSymbol("r").type_);
		reject("match \"a\";", "needs a kind");
		reject("call c = \"a\" in \"b\";", "needs a kind");
		reject("match type:\"a", "expecting '\"'");
	}

	@Test
	public void kindsInline() throws Exception {
		parse("type t = component:\"c\"; branch b = if@call:\"x\";");
		// The inline kind makes a separate pattern symbol, and the variable's value holds that
		// symbol's name, which is looked up again here.
		PQLElement c = st.getSymbol(((VariableX) st.getSymbol("t").value_).value_);
		assertEquals(PQLElement.GROUPPATTERN, c.type_);
		assertEquals("c", ((VariableX) c.value_).value_);
		PQLElement b = st.getSymbol("b");
		assertEquals("if", b.info_);
		assertEquals(PQLElement.CALLPATTERN, st.getSymbol(((VariableX) b.value_).value_).type_);
		parse("call in1 = \"x\" in component:\"c\";");
		assertTrue(st.intable(st.getSymbol("in1")) != null);
	}

	@Test
	public void statements() throws Exception {
		// A final definition may omit its semicolon; a definition returns null.
		assertNull(parse("query q = match type:\"a\" union match type:\"b\""));
		assertTrue(st.getSymbol("q").value_ instanceof BooleanCompositeTask);
		Object o = parse(";; type t = \"a\"; match t within match q;");
		assertTrue(o instanceof PrismTask);
		assertEquals(" ( = type t a ) ( match ( within t ( match q ) ) )", parser.getAST().toStringList());
		// A batch yields one result per item, separated by semicolons or commas: three here.
		Vector v = (Vector) parse("batch { q; match t, (match t diff q) }");
		assertEquals(3, v.size());
		reject("match t within", "unexpected token: null");
		reject("batch { match t", "expecting RCURLY");
	}
}
