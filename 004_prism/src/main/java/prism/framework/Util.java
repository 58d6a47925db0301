package prism.framework;

import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prism.Prism;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.Block;
import prism.framework.index.ControlBlock;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.INameSpace;
import prism.framework.index.JDU;
import prism.framework.index.JMethod;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.PrismWorld;
import prism.framework.index.SentMessage;
import prism.framework.index.SingleNameSpace;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.ArrayPattern;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;

/**
 * helpers of the engine. Levels of elements: 0 component, 2 class, 8 method, 10 block, 14 branch,
 * 16 call, 32 field, 128 a line of text.
 */
public final class Util {

	public static boolean verbose = false;

	private Util() {
	}

	public static void log(String s) {
		if (verbose)
			System.out.println(s);
	}

	public static String[] split(String s, String delim) {
		StringTokenizer st = new StringTokenizer(s, delim);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();
		return tokens;
	}

	/**
	 * links each type of the world to the subtypes other components declare, which those
	 * components know only through foreign types
	 */
	public static void preresolve() {
		PrismWorld world = Prism.getInstance().getCurrentWorld();
		DUIterator it = world.getIterator();
		while (it.hasNext()) {
			DU du = it.next();
			if (!(du instanceof ForeignDU))
				continue;
			DU real = world.lookUp(du.fullName());
			if (real == null || real instanceof ForeignDU)
				continue;
			DU[] children = ((OODU)du).getChildren();
			for (int i = 0; i < children.length; i++)
				((OODU)real).addChild(children[i]);
		}
	}

	/**
	 * @return the level of the element, -1 for an unknown one
	 */
	public static int getScope(Object e) {
		if (e instanceof INameSpace)
			return 0;
		if (e instanceof DU)
			return 2;
		if (e instanceof Method)
			return 8;
		if (e instanceof ControlBlock)
			return 14;
		if (e instanceof Block)
			return 10;
		if (e instanceof SentMessage)
			return 16;
		if (e instanceof Variable)
			return 32;
		if (e instanceof String)
			return 128;
		return -1;
	}

	public static SourceElement getScopeAtLevel(Object e, int level) {
		if (e instanceof SourceElement)
			return getScopeAtLevel((SourceElement)e, level);
		return null;
	}

	/**
	 * @return the element itself or the nearest enclosing one at the level, null if none
	 */
	public static SourceElement getScopeAtLevel(SourceElement e, int level) {
		for (; e != null; e = e.getScope())
			if (getScope(e) == level)
				return e;
		return null;
	}

	/**
	 * @return the element itself at its own level, the enclosing elements at a coarser level or
	 *         the contained elements at a finer one
	 */
	public static SourceElement[] getAllScopesofLevel(SourceElement e, int level) {
		Vector v = new Vector();
		if (getScope(e) > level) {
			for (SourceElement s = e.getScope(); s != null; s = s.getScope())
				if (getScope(s) == level)
					v.add(s);
		} else
			addContained(e, level, v);
		SourceElement[] es = new SourceElement[v.size()];
		v.copyInto(es);
		return es;
	}

	private static void addContained(SourceElement e, int level, Vector v) {
		int own = getScope(e);
		if (own == level) {
			v.add(e);
			return;
		}
		if (own > level)
			return;
		Vector children = new Vector();
		if (e instanceof PrismWorld) {
			SingleNameSpace[] spaces = ((PrismWorld)e).getAllSpaces();
			for (int i = 0; i < spaces.length; i++)
				children.add(spaces[i]);
		} else if (e instanceof INameSpace) {
			DUIterator it = ((INameSpace)e).getIterator();
			while (it.hasNext()) {
				DU du = it.next();
				if (!(du instanceof ForeignDU))
					children.add(du);
			}
		} else if (e instanceof DU) {
			DU du = (DU)e;
			Method[] ms = du instanceof OODU ? ((OODU)du).getMethodsByType(OODU.NEW | OODU.CALL) : du.getMethods();
			for (int i = 0; i < ms.length; i++)
				if (!children.contains(ms[i]))
					children.add(ms[i]);
			if (level != 8 && du instanceof OODU)
				children.addAll(((OODU)du).getClassVars());
		} else if (e instanceof Method) {
			SentMessage[] msgs = ((Method)e).getSentMessages();
			for (int i = 0; msgs != null && i < msgs.length; i++)
				children.add(msgs[i]);
			if (e instanceof JMethod) {
				msgs = ((JMethod)e).getFieldRefs();
				for (int i = 0; msgs != null && i < msgs.length; i++)
					children.add(msgs[i]);
			}
			DU du = (DU)getScopeAtLevel(e, 2);
			ControlBlock[] cbs = du == null ? new ControlBlock[0] : du.getCBs();
			for (int i = 0; i < cbs.length; i++)
				if (getScopeAtLevel(cbs[i], 8) == e)
					children.add(cbs[i]);
		}
		for (int i = 0; i < children.size(); i++)
			addContained((SourceElement)children.get(i), level, v);
	}

	/**
	 * @return the scope at the level of each footprint's element
	 */
	private static HashSet scopes(FootprintSet set, int level) {
		HashSet keys = new HashSet();
		PrismFootprint[] fps = set.getFootprints();
		for (int i = 0; i < fps.length; i++) {
			SourceElement s = getScopeAtLevel(PrismTask.element(fps[i]), level);
			if (s != null)
				keys.add(s);
		}
		return keys;
	}

	/**
	 * @param inother true to keep the footprints whose scope holds a footprint of the other set
	 */
	private static void collectByScope(FootprintSet from, HashSet other, int level, boolean inother, FootprintSet to) {
		PrismFootprint[] fps = from.getFootprints();
		for (int i = 0; i < fps.length; i++) {
			SourceElement s = getScopeAtLevel(PrismTask.element(fps[i]), level);
			if (s != null && other.contains(s) == inother)
				to.collect(fps[i]);
		}
	}

	/**
	 * @return the footprints of each set whose scope at the level also holds a footprint of the
	 *         other set
	 */
	public static FootprintSet andMergeWithScope(FootprintSet left, FootprintSet right, int level) {
		FootprintSet set = new FootprintSet(mergedType(left, right));
		collectByScope(left, scopes(right, level), level, true, set);
		collectByScope(right, scopes(left, level), level, true, set);
		return set;
	}

	/**
	 * @return the footprints of each set whose scope at the level holds no footprint of the other
	 *         set
	 */
	public static FootprintSet xorMergeWithScope(FootprintSet left, FootprintSet right, int level) {
		FootprintSet set = new FootprintSet(mergedType(left, right));
		collectByScope(left, scopes(right, level), level, false, set);
		collectByScope(right, scopes(left, level), level, false, set);
		return set;
	}

	/**
	 * @param relationship 2 intersection, 3 union, 4 the left less the right
	 */
	public static FootprintSet merge(FootprintSet left, FootprintSet right, int relationship) {
		FootprintSet set = new FootprintSet(mergedType(left, right));
		HashSet keys = new HashSet();
		PrismFootprint[] fps = right.getFootprints();
		for (int i = 0; i < fps.length; i++)
			keys.add(fps[i].hashString());
		fps = left.getFootprints();
		for (int i = 0; i < fps.length; i++)
			if (relationship == 3 || keys.contains(fps[i].hashString()) == (relationship == 2))
				set.collect(fps[i]);
		if (relationship == 3)
			set.collect(right);
		return set;
	}

	private static int mergedType(FootprintSet left, FootprintSet right) {
		return left.getType() == right.getType() ? left.getType() : FootprintSet.MIX;
	}

	/**
	 * @return a field reference standing for the method, so that a field pattern can test it
	 */
	public static SentMessage convert(Method m) {
		SentMessage msg = new SentMessage();
		msg.isFieldRef_ = true;
		msg.setReceiverName(getScopeAtLevel(m, 2).fullName());
		msg.setMsgName(m.Name());
		msg.setReturnType(m.getReturnType());
		String[] args = m.getArgTypes();
		for (int i = 0; i < args.length; i++)
			msg.setArgType(args[i]);
		msg.setScope(m.getScope());
		return msg;
	}

	/**
	 * @return a call pattern for a value with a parameter list, else a field pattern
	 *         "type owner.name"
	 */
	public static PrismPattern extractFieldRefPattern(String value) {
		return new InvocationPattern(value);
	}

	/**
	 * @return a pattern matching the elements of the footprints
	 */
	public static PrismPattern convertToPattern(FootprintSet set) {
		PrismFootprint[] fps = set.getFootprints();
		SourceElement[] es = new SourceElement[fps.length];
		for (int i = 0; i < fps.length; i++)
			es[i] = PrismTask.element(fps[i]);
		return new ArrayPattern(es);
	}

	/**
	 * @return the parents and interfaces of the type, theirs and so on, without the type;
	 *         foreign types are replaced by their definition when the world has one
	 */
	public static Vector getAllSuperTypes(OODU du) {
		Vector v = new Vector();
		HashSet seen = new HashSet();
		seen.add(du.fullName());
		addRelated(du, true, v, seen);
		return v;
	}

	/**
	 * @return the children of the type, theirs and so on, without the type
	 */
	public static Vector getAllSubTypes(OODU du) {
		Vector v = new Vector();
		HashSet seen = new HashSet();
		seen.add(du.fullName());
		addRelated(du, false, v, seen);
		return v;
	}

	private static void addRelated(OODU du, boolean up, Vector v, HashSet seen) {
		Vector next = new Vector();
		DU[] dus = up ? du.getParents() : du.getChildren();
		for (int i = 0; i < dus.length; i++)
			next.add(dus[i]);
		if (up && du instanceof JDU) {
			dus = ((JDU)du).getInterfaces();
			for (int i = 0; i < dus.length; i++)
				next.add(dus[i]);
		}
		for (int i = 0; i < next.size(); i++) {
			DU d = (DU)next.get(i);
			if (d instanceof ForeignDU) {
				DU real = Prism.getInstance().getCurrentWorld().lookUp(d.fullName());
				if (real != null)
					d = real;
			}
			if (!seen.add(d.fullName()))
				continue;
			v.add(d);
			addRelated((OODU)d, up, v, seen);
		}
	}

	/**
	 * @return the type with its supertypes and subtypes
	 */
	public static Vector getAllTypesInSameHierarchy(OODU du) {
		Vector v = new Vector();
		v.add(du);
		v.addAll(getAllSuperTypes(du));
		v.addAll(getAllSubTypes(du));
		return v;
	}

	/**
	 * @return the method the message calls, looked up in the receiver and its supertypes, or null
	 */
	public static Method getDeclaration(SentMessage msg) {
		DU du = Prism.getInstance().getCurrentWorld().lookUp(msg.getReceiverName());
		if (!(du instanceof OODU))
			return null;
		Vector types = getAllSuperTypes((OODU)du);
		types.add(0, du);
		Vector args = new Vector();
		String[] ts = msg.getVarTypes();
		for (int i = 0; i < ts.length; i++)
			args.add(ts[i]);
		for (int i = 0; i < types.size(); i++) {
			Method[] ms = ((DU)types.get(i)).getMethods();
			for (int j = 0; j < ms.length; j++)
				if (ms[j].Name().equals(msg.getMsgName()) && ms[j].getParameters().size() == args.size()
						&& InvocationPattern.matchParaType(args, ms[j].getParameters()))
					return ms[j];
		}
		return null;
	}
}
