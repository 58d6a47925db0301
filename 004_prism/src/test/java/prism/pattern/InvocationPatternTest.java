/*
 * Tests InvocationPattern and Util.extractFieldRefPattern against elements of a fresh EngineIndex
 * fixture. The cases cover type wildcards and packages, method names, return and parameter types,
 * call kinds, the subtype + and supertype - suffixes, field references and argument-to-parameter
 * matching. A pattern is an optional return type, a type, a method name and a parameter list, and
 * __wild_method__(..) stands in the method place when only a type is meant.
 */
package prism.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import prism.framework.EngineIndex;
import prism.framework.Util;

public class InvocationPatternTest {

	private EngineIndex x;

	@Before
	public void setUp() throws Exception {
		x = new EngineIndex();
	}

	private static InvocationPattern p(String s) {
		return new InvocationPattern(s);
	}

	@Test
	public void typeWildcardsAndPackages() {
		assertTrue(p("p..*.__wild_method__(..)").matches(x.a));
		assertTrue(p("*..*.__wild_method__(..)").matches(x.c));
		assertFalse(p("q.*.__wild_method__(..)").matches(x.a));
		assertFalse(p("p.A.__wild_method__(..)").matches(x.b));
		// a type pattern says nothing about methods, even negated
		InvocationPattern notA = p("p.A.__wild_method__(..)");
		notA.negate();
		assertTrue(notA.matches(x.b));
		assertFalse(notA.matches(x.a));
		assertFalse(notA.matches(x.foo));
	}

	@Test
	public void starStaysWithinOneName() {
		InvocationPattern pkg = p("p.*.__wild_method__(..)");
		assertTrue(pkg.matchTypeName("p.A"));
		// * covers one name, including nested $ parts, so p.A$In matches p.* but p.q.D needs p..*.
		assertTrue(pkg.matchTypeName("p.A$In"));
		assertFalse(pkg.matchTypeName("p.q.D"));
		assertTrue(p("p..*.__wild_method__(..)").matchTypeName("p.q.D"));
		// x is rebuilt before each test, so this return-type change stays within this test.
		x.getX.setReturnType("java.lang.String");
		assertTrue(p("* *..*.*(..)").matches(x.getX));
	}

	@Test
	public void methodAndCallParts() {
		assertTrue(p("*.*.get*(..)").matches(x.getX));
		assertFalse(p("*.*.get*(..)").matches(x.foo));
		assertTrue(p("void *..*.*(int)").matches(x.foo));
		assertFalse(p("int *..*.*(..)").matches(x.foo));
		// .. on either side lets java.lang.String stand at any position, while (*) below means
		// exactly one parameter of any type.
		assertTrue(p("*..*.*(..,java.lang.String,..)").matches(x.run));
		assertFalse(p("*..*.*(..,java.lang.String,..)").matches(x.foo));
		assertTrue(p("int p.B.bar()").matches(x.callBar));
		assertTrue(p("*.*.*(*)").matches(x.callRun));
		assertFalse(p("*.*.*(*)").matches(x.callBar));
		assertTrue(p("q.C.einit(..)").matches(x.newC));
		InvocationPattern call = p("*.*.*(..)");
		// With kind 0 the pattern no longer matches the declaration foo but still matches the call
		// callBar.
		call.setKind(0);
		assertFalse(call.matches(x.foo));
		assertTrue(call.matches(x.callBar));
	}

	@Test
	public void subtypesAndSupertypes() {
		assertTrue(p("p.A+.__wild_method__(..)").matches(x.b));
		assertFalse(p("p.A+.__wild_method__(..)").matches(x.c));
		assertTrue(p("p.B-.__wild_method__(..)").matches(x.a));
		assertFalse(p("p.A-.__wild_method__(..)").matches(x.b));
		// B- reaches java.lang.Object by name, and getReceiverName below drops the + suffix.
		assertTrue(p("p.B-.__wild_method__(..)").matchTypeName("java.lang.Object"));
		assertTrue(p("p.A+.bar(..)").matches(x.bar));
		assertTrue(p("*.*.*(..)").matches(x.callRun));
		assertEquals("p.A", p("p.A+.m(..)").getReceiverName());
	}

	@Test
	public void fieldsAndFieldReferences() {
		// The field pattern matches both the declaration count and the reference refCount, while a
		// method pattern named count does not match that reference.
		PrismPattern f = Util.extractFieldRefPattern("int p.A.*");
		assertTrue(f.matches(x.count));
		assertTrue(f.matches(x.refCount));
		assertFalse(f.matches(x.callBar));
		assertFalse(Util.extractFieldRefPattern("java.lang.String *").matches(x.count));
		assertFalse(p("*.*.count(..)").matches(x.refCount));
	}

	@Test
	public void parameterTypes() {
		Vector args = new Vector();
		Vector params = new Vector();
		args.add("null");
		params.add("java.lang.String");
		// An argument of type null fits a reference parameter and int does not; lists of different
		// length do not match.
		assertTrue(InvocationPattern.matchParaType(args, params));
		args.set(0, "int");
		assertFalse(InvocationPattern.matchParaType(args, params));
		params.add("int");
		assertFalse(InvocationPattern.matchParaType(args, params));
	}
}
