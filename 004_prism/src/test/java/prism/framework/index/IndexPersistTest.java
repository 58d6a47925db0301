package prism.framework.index;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prism.framework.DUIterator;
import prism.framework.footprint.AbsLocation;

/**
 * an index built as the indexer builds it, persisted and read back
 */
public class IndexPersistTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static JMethod method(JDU du, String name, String ret, int s) {
		JMethod m = new JMethod();
		m.Name(name);
		m.setReturnType(ret);
		m.setScope(du);
		du.addOneMethod(m);
		m.setLocation(new AbsLocation(du, m, s, s + 10));
		return m;
	}

	/**
	 * The location spans s to s+4, so println built at 100 reads 100:104 in check. A null arg
	 * leaves the call with no argument types, giving einit() rather than
	 * println(java.lang.String). The message is not attached to m here; callers add it as a call
	 * or as a field reference.
	 */
	static SentMessage send(JMethod m, String recv, String msg, String ret, String arg, int s) {
		SentMessage c = new SentMessage();
		c.setMsgName(msg);
		c.setReceiverName(recv);
		if (arg != null)
			c.setArgType(arg);
		c.setReturnType(ret);
		c.setScope(m);
		c.setLocation(new AbsLocation(m, c, s, s + 4));
		return c;
	}

	/**
	 * interface pkg.I { void run(); }
	 * class pkg.A extends java.lang.Thread implements pkg.I {
	 *   java.lang.String name;
	 *   A() { super(); }
	 *   void run() { if (name != null) System.out.println(name); } }
	 */
	static SingleNameSpace build(String name, String pkg) {
		SingleNameSpace space = new SingleNameSpace();
		space.setName(name);
		JDU i = new JDU(pkg, "I", "/src/I.java", space, JDU.INTERFACE);
		i.setScope(space);
		i.setLocation(new AbsLocation(space, i, 10, 11));
		space.addDU(i.fullName(), i);
		method(i, "run", "void", 20);
		JDU a = new JDU(pkg, "A", "/src/A.java", space, JDU.CLASS);
		a.setScope(space);
		a.setLocation(new AbsLocation(space, a, 40, 41));
		space.addDU(a.fullName(), a);
		// The superclass is set first, then the interface, and check expects getParents in that
		// order, with java.lang.Thread as a ForeignDU since it is never added to the space.
		space.setExtends(a.fullName(), "java.lang.Thread");
		space.setExtends(a.fullName(), i.fullName());
		Variable v = new Variable();
		v.setVarName("name");
		v.setVarType("java.lang.String");
		v.setScope(a);
		v.setLocation(new AbsLocation(a, v, 50, 54));
		a.addAClassVar(v);
		JMethod c = method(a, "einit", "void", 60);
		a.addAConstructor(c);
		// Built with return type void, yet check expects java.lang.Thread as this constructor
		// call's return type on both the built and the loaded space.
		c.addSentMessage(send(c, "java.lang.Thread", "einit", "void", null, 70));
		JMethod r = method(a, "run", "void", 80);
		SentMessage fr = send(r, a.fullName(), "name", "java.lang.String", null, 90);
		fr.isFieldRef_ = true;
		r.addFieldRef(fr);
		a.addFieldReference(r);
		a.addUsage(v, new AbsLocation(r, fr, 90, 94));
		r.addSentMessage(send(r, "java.io.PrintStream", "println", "void", "java.lang.String", 100));
		ControlBlock cb = new ControlBlock(ControlBlock.getID("if"));
		cb.setScope(r);
		cb.setLocation(new AbsLocation(r, cb, 86, 120));
		// fr becomes the block's condition, which check reads back with getCBCondition.
		a.hashControlBlock(cb, fr);
		return space;
	}

	static void check(SingleNameSpace space, String pkg) {
		JDU a = (JDU)space.lookUp(pkg + ".A");
		JDU i = (JDU)space.lookUp(pkg + ".I");
		assertSame(space, a.getScope());
		// The scope part before the first colon is stripped, leaving start, end and type name, as
		// in ":40:41:pkg.A".
		assertEquals(":40:41:" + pkg + ".A", a.getLocation().toString().replaceFirst("^[^:]*", ""));
		assertEquals("C", a.getLocation().getAuxilary());
		assertEquals("I", i.getLocation().getAuxilary());
		DU[] parents = a.getParents();
		assertEquals(2, parents.length);
		assertTrue(parents[0] instanceof ForeignDU);
		assertEquals("java.lang.Thread", parents[0].fullName());
		assertSame(i, parents[1]);
		assertSame(a, i.getChildren()[0]);
		Method[] ms = a.getMethods();
		// The constructor was built with return type void but must print with its own type, pkg.A,
		// in the return position.
		assertEquals("pkg.A pkg.A.einit()".replace("pkg", pkg), ms[0].fullName());
		assertSame(ms[0], a.getConstructors()[0]);
		JMethod r = (JMethod)ms[1];
		assertSame(a, r.getParent());
		SentMessage call = r.getSentMessages()[0];
		assertSame(r, call.getScope());
		assertEquals("void " + pkg + ".A.run():100:104:void java.io.PrintStream.println(java.lang.String)", call.getLocation().toString());
		assertEquals("java.lang.Thread", ms[0].getSentMessages()[0].getReturnType());
		SentMessage fr = r.getFieldRefs()[0];
		assertEquals("java.lang.String " + pkg + ".A.name", fr.fullName());
		assertSame(r, a.getFieldReference()[0]);
		Variable v = a.getFieldByName("name");
		assertEquals("java.lang.String " + pkg + ".A.name", v.fullName());
		assertSame(fr, ((AbsLocation)a.getUsage(v).get(0)).getFootprint());
		ControlBlock cb = a.getCBs()[0];
		assertEquals(ControlBlock.IF, cb.getKind());
		assertSame(r, cb.getScope());
		assertSame(fr, a.getCBCondition(cb));
		assertEquals(86, cb.getLocation().getStartPosition());
		// PrintStream is only the receiver of a call, yet lookUp must give a ForeignDU for it.
		assertTrue(space.lookUp("java.io.PrintStream") instanceof ForeignDU);
	}

	@Test
	public void persistAndLoad() throws Exception {
		File dir = tmp.getRoot();
		SingleNameSpace space = build("a", "pkg");
		space.setPhysicalLocation(dir.getPath());
		space.persist();
		// check also runs on the built space after persist, so persisting must leave that space as
		// it was.
		check(space, "pkg");
		SingleNameSpace loaded = SingleNameSpace.initialize(new File(dir, "a.prism").getPath());
		assertEquals("a", loaded.getName());
		assertEquals(space.getSize(), loaded.getSize());
		check(loaded, "pkg");

		SingleNameSpace b = build("b", "q");
		b.setPhysicalLocation(dir.getPath());
		b.persist();
		PrismWorld world = new PrismWorld();
		world.init(dir.getPath());
		assertEquals(2, world.getAllSpaces().length);
		check(world.getSpace("a"), "pkg");
		check(world.getSpace("b"), "q");
		// b uses package q, so q.A can only come from b, and the world lookup must give the very
		// object that space holds.
		assertSame(world.getSpace("b").lookUp("q.A"), world.lookUp("q.A"));
		int n = 0;
		for (DUIterator it = world.getIterator(); it.hasNext(); it.next())
			n++;
		assertEquals(space.getSize() + b.getSize(), n);
		assertEquals(n, world.getSize());
	}
}
