/*
 * Builds the test index in memory and installs it as the current Prism world, so a test can run a
 * PrismTask and compare names(t) against expected sorted full names. Types are registered in one
 * SingleNameSpace, each element gets a scope and an AbsLocation, and methods, calls and field
 * references are attached to their owners before the world is stored and made current.
 */
package prism.framework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import prism.Prism;
import prism.framework.footprint.AbsLocation;
import prism.framework.index.ControlBlock;
import prism.framework.index.ForeignDU;
import prism.framework.index.JDU;
import prism.framework.index.JMethod;
import prism.framework.index.PrismWorld;
import prism.framework.index.SentMessage;
import prism.framework.index.SingleNameSpace;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

/**
 * A small index, made the current world: p.A (java.lang.Object foreign) with field count and
 * methods foo(int) and getX(); p.B extends p.A with bar() and getX(); q.C with run(String). foo calls
 * new B().bar() in the condition of an if, new q.C() and refers to count; bar calls run.
 */
public class EngineIndex {

	public static final String SRC = "package p;\npublic class A {\n\tint count;\n\tvoid foo(int i) {\n"
		+ "\t\tif (new B().bar() > 0) count++;\n\t\tnew q.C();\n\t}\n\tint getX() { return 0; }\n}\n";

	public SingleNameSpace space = new SingleNameSpace();
	public JDU a, b, c;
	public ForeignDU object;
	public JMethod foo, getX, bar, run;
	public Variable count;
	public SentMessage callBar, newC, refCount, callRun;
	public ControlBlock ifBar;

	public EngineIndex() throws IOException {
		// A is the only type given a file, and that file holds SRC, so offsets resolve to source
		// text only for A's elements.
		File f = File.createTempFile("Apq", ".java");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(SRC);
		w.close();
		space.setName("comp");
		a = type("p", "A", f.getAbsolutePath());
		b = type("p", "B", null);
		c = type("q", "C", null);
		object = (ForeignDU)space.makeForeignDU("java.lang.Object");
		// Each inheritance edge is stored at both ends, as a parent of the child and as a child of
		// the parent.
		a.addParent(object);
		object.addChild(a);
		b.addParent(a);
		a.addChild(b);
		count = new Variable();
		count.setVarName("count");
		count.setVarType("int");
		count.setScope(a);
		// at returns the first occurrence, which is the declaration: "count" starts at 33, so this
		// spans 33 to 38.
		count.setLocation(new AbsLocation(a, count, at("count"), at("count") + 5));
		a.addAClassVar(count);
		foo = method(a, "foo", "void", "int", at("foo"));
		getX = method(a, "getX", "int", null, at("getX"));
		// B and C have no file, so these fixed offsets are only positions.
		bar = method(b, "bar", "int", null, 500);
		method(b, "getX", "int", null, 530);
		run = method(c, "run", "void", "java.lang.String", 600);
		callBar = call(foo, "p.B", "bar", "int", null, at("new B"), at("> 0"));
		newC = call(foo, "q.C", "einit", "q.C", null, at("new q.C"), at("new q.C") + 9);
		callRun = call(bar, "q.C", "run", "void", "java.lang.String", 510, 520);
		// The field reference's span covers "count" in "count++", not the declaration.
		refCount = call(foo, "p.A", "count", "int", null, at("count++"), at("count++") + 5);
		refCount.isFieldRef_ = true;
		foo.addFieldRef(refCount);
		a.addUsage(count, new AbsLocation(foo, refCount, at("count++"), at("count++") + 5));
		ifBar = new ControlBlock(ControlBlock.IF);
		ifBar.setScope(foo);
		ifBar.setLocation(new AbsLocation(foo, ifBar, at("if"), at("count++")));
		// Pairs the if with callBar as its condition, which CBPattern finds through
		// getCBCondition.
		a.hashControlBlock(ifBar, callBar);
		PrismWorld world = new PrismWorld();
		world.storeSpace(space);
		world.setCurrentSpace(space);
		// InvocationPattern reads the current world to expand '+' and '-' types, so patterns in
		// tests resolve against this index.
		Prism.getInstance().setCurrentWorld(world);
	}

	private static int at(String s) {
		return SRC.indexOf(s);
	}

	private JDU type(String pkg, String name, String file) {
		JDU du = new JDU(pkg, name, file, space, JDU.CLASS);
		du.setScope(space);
		// The offsets come from the name's first letter: 'A' is 65, giving 75 to 85.
		du.setLocation(new AbsLocation(space, du, 10 + name.charAt(0), 20 + name.charAt(0)));
		space.addDU(du.fullName(), du);
		return du;
	}

	private JMethod method(JDU du, String name, String ret, String param, int start) {
		JMethod m = new JMethod();
		m.Name(name);
		m.setReturnType(ret);
		if (param != null)
			m.addOneParameter(param);
		m.setScope(du);
		du.addOneMethod(m);
		m.setLocation(new AbsLocation(du, m, start, start + 5));
		return m;
	}

	private SentMessage call(JMethod in, String recv, String name, String ret, String arg, int start, int end) {
		SentMessage m = new SentMessage();
		m.setMsgName(name);
		m.setReceiverName(recv);
		m.setReturnType(ret);
		if (arg != null)
			m.setArgType(arg);
		m.setScope(in);
		m.setLocation(new AbsLocation(in, m, start, end));
		// The field reference is not kept among foo's sent messages; the constructor records it
		// through addFieldRef instead.
		if (!name.equals("count"))
			in.addSentMessage(m);
		return m;
	}

	/**
	 * @return the full names of the elements of the task's footprints, sorted
	 */
	public static String names(PrismTask t) {
		PrismEngine.runTask(t);
		java.util.TreeSet s = new java.util.TreeSet();
		prism.framework.footprint.PrismFootprint[] fps = t.getFootprints().getFootprints();
		for (int i = 0; i < fps.length; i++) {
			Object o = fps[i].getFootprint();
			// Footprints that are not elements, such as lines of text, are trimmed, and the
			// TreeSet sorts the names and drops duplicates.
			s.add(o instanceof SourceElement ? ((SourceElement)o).fullName() : o.toString().trim());
		}
		return s.toString();
	}
}
