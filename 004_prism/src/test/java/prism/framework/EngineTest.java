/*
 * Exercises the query engine against a fixture index, EngineIndex, that setUp rebuilds before
 * every test; the types the tests name are p.A, p.B and q.C, and their methods, calls, fields and
 * blocks are reached through the fields of x. Helpers turn pattern strings into tasks, and type
 * patterns get the __wild_method__ suffix on the way. Results are read either as footprint sets
 * after PrismEngine.runTask or as the bracketed name list from EngineIndex.names. Each test fixes
 * the expected result of one feature: negation, scope levels, scope-limited merges, masks, nesting
 * and filtering, converters, the bounded result set, and branch and regular-expression
 * fingerprints.
 */
package prism.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import prism.callex.CBFingerprint;
import prism.callex.InvocationFingerprint;
import prism.callex.RegExpFingerprint;
import prism.callex.ResultSet;
import prism.callex.TypeFingerprint;
import prism.callex.TypeMask;
import prism.converter.ConvertedTask;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.ControlBlock;
import prism.pattern.CBPattern;
import prism.pattern.InvocationPattern;
import prism.pattern.REPattern;

public class EngineTest {

	private EngineIndex x;

	@Before
	public void setUp() throws Exception {
		x = new EngineIndex();
	}

	/**
	 * A pattern without '(' names only a type, so __wild_method__(..) is appended. For example,
	 * "p.A+" becomes "p.A+.__wild_method__(..)", while "p.B.getX(..)" in
	 * convertersAndAroundNotConverted passes through unchanged.
	 */
	private static PrismTask type(String p) {
		return new PrismTask(new TypeFingerprint(p.indexOf('(') < 0 ? p + ".__wild_method__(..)" : p));
	}

	private static PrismTask call(String p) {
		return new PrismTask(new InvocationFingerprint(p));
	}

	private static String names(PrismTask t) {
		return EngineIndex.names(t);
	}

	private static TypeMask typeMask(String p, boolean include) {
		TypeMask m = new TypeMask();
		InvocationPattern ip = new InvocationPattern(p + ".__wild_method__(..)");
		if (include)
			m.includes(ip);
		else
			m.excludes(ip);
		return m;
	}

	@Test
	public void negatedTaskIsTheComplementAmongTypes() {
		// p.A+ gives p.A and p.B, and after negate and reset only q.C remains, so the negated task
		// yields the other types and no methods or calls.
		PrismTask t = type("p.A+");
		assertEquals("[p.A, p.B]", names(t));
		t.negate();
		t.reset();
		assertEquals("[q.C]", names(t));
	}

	@Test
	public void levels() {
		// Each assertion pairs an element and a level with the scope, or the number of scopes,
		// that the level lookup must return. getScopeAtLevel gives null rather than failing when
		// x.a has no scope at level 8.
		assertEquals(x.a, Util.getScopeAtLevel(x.callBar, 2));
		assertEquals(x.space, Util.getScopeAtLevel(x.count, 0));
		assertEquals(null, Util.getScopeAtLevel(x.a, 8));
		assertEquals(3, Util.getAllScopesofLevel(x.space, 2).length);
		assertEquals(3, Util.getAllScopesofLevel(x.a, 16).length);
		assertEquals(x.ifBar, Util.getAllScopesofLevel(x.foo, 14)[0]);
		assertEquals(x.foo, Util.getAllScopesofLevel(x.refCount, 8)[0]);
	}

	@Test
	public void mergesAtAScopeLevel() {
		FootprintSet a = run(type("p.A")), calls = run(call("*..*.*(..)")), run = run(call("q.C.run(..)"));
		assertEquals(3, Util.andMergeWithScope(a, calls, 2).size());
		assertEquals(0, Util.andMergeWithScope(a, run, 2).size());
		assertEquals(2, Util.xorMergeWithScope(a, run, 2).size());
		// The composite's result holds matches of both parts: the type p.B and the call
		// run(java.lang.String).
		PrismFingerprint and = new CompositeFingerprint(new TypeFingerprint("p.B.__wild_method__(..)"), new InvocationFingerprint("q.C.run(..)"), 2);
		assertEquals("[p.B, run(java.lang.String)]", names(new PrismTask(and)));
		assertEquals("[p.A]", names(new BooleanCompositeTask(type("p..*"), type("p.B"), 4)));
		assertEquals("[p.B]", names(new BooleanCompositeTask(type("p.B+"), type("p.A+"), 2)));
	}

	/**
	 * Runs the task and returns its footprints, for tests that need sets or sizes rather than the
	 * name list.
	 */
	private static FootprintSet run(PrismTask t) {
		PrismEngine.runTask(t);
		return t.getFootprints();
	}

	@Test
	public void negatedCompositeFollowsDeMorgan() {
		CompositeFingerprint and = new CompositeFingerprint(new TypeFingerprint("p.A.__wild_method__(..)"),
			new TypeFingerprint("p.B.__wild_method__(..)"), 2);
		// The conjunction of p.A and p.B fails on x.c; each negate flips the outcome, so two
		// negations restore it.
		assertFalse(and.evaluate(x.c));
		and.negate();
		assertTrue(and.evaluate(x.c));
		and.negate();
		assertFalse(and.evaluate(x.c));
	}

	@Test
	public void masks() {
		// t is rebuilt before each setMask, so every mask is tried on a fresh match-all call task.
		// Including p.A leaves bar() and einit(), and excluding it leaves run(java.lang.String).
		// The composite masks with codes 4 and 3 must give those same two results in turn.
		PrismTask t = call("*..*.*(..)");
		t.setMask(typeMask("p.A", true));
		assertEquals("[bar(), einit()]", names(t));
		t = call("*..*.*(..)");
		t.setMask(typeMask("p.A", false));
		assertEquals("[run(java.lang.String)]", names(t));
		t = call("*..*.*(..)");
		t.setMask(new CompositeMask(typeMask("p.A", true), typeMask("p..*", true), 4));
		assertEquals("[run(java.lang.String)]", names(t));
		t = call("*..*.*(..)");
		t.setMask(new CompositeMask(typeMask("p.A", true), typeMask("q.C", true), 3));
		assertEquals("[bar(), einit()]", names(t));
	}

	@Test
	public void aroundWithinAndInferredWithin() {
		assertEquals("[p.B]", names(new FilteredTask(new TypeFingerprint("*..*.__wild_method__(..)"), call("q.C.run(..)"), 1)));
		assertEquals("[bar(), einit()]", names(new NestedTask(type("p.A"), new InvocationFingerprint("*..*.*(..)"))));
		NestedTask n = new NestedTask(call("p.B.bar(..)"), new InvocationFingerprint("*..*.*(..)"));
		n.inferred(true);
		assertEquals("[run(java.lang.String)]", names(n));
		PrismTask y = call("q.C.run(..)");
		y.negate();
		assertEquals("[p.A]", names(new FilteredTask(new TypeFingerprint("*..*.__wild_method__(..)"), y, 1)));
	}

	@Test
	public void convertersAndAroundNotConverted() {
		assertEquals("[p.A, p.B]", names(new ConvertedTask(type("p.B"), ConvertedTask.TOPARENTS)));
		assertEquals("[p.A, p.B]", names(new ConvertedTask(type("p.A"), ConvertedTask.TOCHILDREN)));
		ConvertedTask ct = new ConvertedTask(type("p.A"), ConvertedTask.TOEXTENSION);
		PrismTask around = new FilteredTask(ct, call("q.C.run(..)"), 1);
		around.setMask(new AutoFingerprintMask(ct));
		assertEquals("[p.A]", names(new BooleanCompositeTask(new AutoFingerprintTask(ct), around, 4)));
		// The DECLAREDIN result is read with getResult after an explicit run, and it pairs the
		// method int p.B.getX() with p.A.
		ConvertedTask d = new ConvertedTask(type("p.B.getX(..)"), ConvertedTask.DECLAREDIN);
		PrismEngine.runTask(d);
		assertEquals("[int p.B.getX():p.A]", d.getResult().toString());
	}

	@Test
	public void resultSetKeepsTheLargest() {
		// Capacity 2 with four sets inserted: p..* and p.A+ each give two types and q.C gives one.
		// The text has two lines that both show 2, so the largest sets are the ones kept.
		ResultSet r = new ResultSet(2);
		r.Insert(run(type("p..*")));
		r.Insert(run(type("q.C")));
		r.Insert(run(type("p.A+")));
		r.Insert(run(type("q..*")));
		assertEquals("null 2\nnull 2\n", r.ToText());
	}

	@Test
	public void branchesAndLines() throws Exception {
		CBFingerprint cb = new CBFingerprint(new CBPattern(ControlBlock.IF, new InvocationPattern("p.B.bar(..)")));
		assertEquals(1, run(new PrismTask(cb)).size());
		assertEquals(x.space, run(new PrismTask(cb)).getFootprints()[0].getAuxilary());
		cb.confinement_ = new TypeFingerprint("q.C.__wild_method__(..)");
		assertEquals(0, run(new PrismTask(cb)).size());
		cb.confinement_ = null;
		cb.negate();
		assertEquals(0, run(new PrismTask(cb)).size());
		RegExpFingerprint re = new RegExpFingerprint(new REPattern("count\\+\\+"));
		assertEquals("[if (new B().bar() > 0) count++;]", names(new PrismTask(re)));
		// /proc/self/fd lists this process's open file descriptors, so this check needs Linux. Ten
		// more runs must leave fewer than five new descriptors open.
		int fds = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++)
			run(new PrismTask(re));
		assertTrue(new File("/proc/self/fd").list().length < fds + 5);
		re.confinement_ = new TypeFingerprint("q.C.__wild_method__(..)");
		assertEquals(0, run(new PrismTask(re)).size());
		REPattern lex = new REPattern("new B");
		lex.setTargetPattern(new InvocationPattern("*..*.*(..)"));
		assertTrue(lex.matches(x.callBar));
		assertFalse(lex.matches(x.newC));
	}
}
