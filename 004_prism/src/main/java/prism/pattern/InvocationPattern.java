package prism.pattern;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import prism.Prism;
import prism.framework.DUIterator;
import prism.framework.Util;
import prism.framework.index.DU;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.PrismWorld;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

/**
 * a pattern of methods and calls "RetType Owner.name(Args)", of fields and field references
 * "Type Owner.name", or of types "Owner.__wild_method__(..)". '*' stands for any characters of one
 * name, never a '.', a lone '*' for any type, ".." for any packages in a type and any arguments in
 * a list, a type ending with '+' stands for it and its subtypes, with '-' for it and its
 * supertypes. A part left out matches anything.
 */
public class InvocationPattern extends PrismPattern {

	private static final String WILD = "__wild_method__";

	private static Hashtable regexes_ = new Hashtable();

	private String text_;

	/** 0 calls, 1 declarations, -1 both */
	private int kind_ = -1;

	private boolean field_ = false;

	private String ret_;

	private String type_;

	private String name_;

	private String[] args_;

	/** the types named by the patterns ending with '+' or '-', for world_ */
	private transient Hashtable related_;

	private transient PrismWorld world_;

	public InvocationPattern(String text) {
		text_ = text;
		String s = text.trim();
		int paren = s.indexOf('(');
		String head = paren < 0 ? s : s.substring(0, paren).trim();
		if (paren >= 0) {
			int close = s.lastIndexOf(')');
			StringTokenizer st = new StringTokenizer(s.substring(paren + 1, close > paren ? close : s.length()), ",");
			args_ = new String[st.countTokens()];
			for (int i = 0; i < args_.length; i++)
				args_[i] = st.nextToken().trim();
		} else
			field_ = true;
		int space = head.indexOf(' ');
		if (space >= 0) {
			ret_ = head.substring(0, space);
			head = head.substring(space + 1).trim();
		}
		int dot = head.lastIndexOf('.');
		if (dot >= 0)
			type_ = head.substring(0, dot);
		name_ = head.substring(dot + 1);
	}

	public void setKind(int kind) {
		kind_ = kind;
	}

	public boolean isField() {
		return field_;
	}

	public String getMsgName() {
		return name_;
	}

	/**
	 * @return the owner type without its '+' or '-'
	 */
	public String getReceiverName() {
		if (type_ == null || !(type_.endsWith("+") || type_.endsWith("-")))
			return type_;
		return type_.substring(0, type_.length() - 1);
	}

	public boolean matchTypeName(String fullTypeName) {
		return matchType(type_, fullTypeName);
	}

	/**
	 * a Method or a call for a method pattern, a DU for a type pattern, a field or a field
	 * reference for a field pattern; negation holds among the elements of that kind
	 */
	public boolean matches(Object o) {
		boolean typeonly = !field_ && WILD.equals(name_);
		boolean raw;
		if (o instanceof Method && !field_ && !typeonly && kind_ != 0) {
			Method m = (Method)o;
			SourceElement owner = m.getScope() != null ? m.getScope() : m.getParent();
			raw = matchType(ret_, m.getReturnType()) && matchType(type_, owner.fullName())
				&& matchName(m.Name()) && matchArgs(0, m.getArgTypes(), 0);
		} else if (o instanceof SentMessage && kind_ != 1 && ((SentMessage)o).isFieldRef_ == field_ && !typeonly) {
			SentMessage m = (SentMessage)o;
			raw = matchType(ret_, m.getReturnType()) && matchType(type_, m.getReceiverName())
				&& matchName(m.getMsgName()) && (field_ || matchArgs(0, m.getVarTypes(), 0));
		} else if (o instanceof DU && typeonly && kind_ != 0) {
			raw = matchTypeName(((DU)o).fullName());
		} else if (o instanceof Variable && field_) {
			Variable v = (Variable)o;
			SourceElement owner = Util.getScopeAtLevel(v, 2);
			raw = matchType(ret_, v.getVarType()) && matchType(type_, owner == null ? null : owner.fullName())
				&& matchName(v.getVarName());
		} else
			return false;
		return raw ^ negated;
	}

	private boolean matchName(String name) {
		return name != null && regex(name_).matcher(name).matches();
	}

	private boolean matchArgs(int p, String[] types, int t) {
		if (p == args_.length)
			return t == types.length;
		if (args_[p].equals("..")) {
			for (int k = t; k <= types.length; k++)
				if (matchArgs(p + 1, types, k))
					return true;
			return false;
		}
		return t < types.length && matchType(args_[p], types[t]) && matchArgs(p + 1, types, t + 1);
	}

	private boolean matchType(String pattern, String name) {
		if (pattern == null)
			return true;
		if (name == null)
			return false;
		if (pattern.endsWith("+") || pattern.endsWith("-"))
			return related(pattern).contains(name);
		return regex(pattern).matcher(name).matches();
	}

	/**
	 * @return the names of the types a pattern ending with '+' or '-' stands for
	 */
	private HashSet related(String pattern) {
		PrismWorld world = Prism.getInstance().getCurrentWorld();
		if (world != world_) {
			related_ = new Hashtable();
			world_ = world;
		}
		HashSet names = (HashSet)related_.get(pattern);
		if (names != null)
			return names;
		names = new HashSet();
		String base = pattern.substring(0, pattern.length() - 1);
		Vector dus = new Vector();
		if (base.indexOf('*') < 0) {
			names.add(base);
			dus.add(world.lookUp(base));
		} else {
			DUIterator it = world.getIterator();
			while (it.hasNext()) {
				DU du = it.next();
				if (regex(base).matcher(du.fullName()).matches())
					dus.add(du);
			}
		}
		for (int i = 0; i < dus.size(); i++) {
			if (!(dus.get(i) instanceof OODU))
				continue;
			OODU du = (OODU)dus.get(i);
			names.add(du.fullName());
			Vector v = pattern.endsWith("+") ? Util.getAllSubTypes(du) : Util.getAllSuperTypes(du);
			for (int j = 0; j < v.size(); j++)
				names.add(((DU)v.get(j)).fullName());
		}
		related_.put(pattern, names);
		return names;
	}

	/**
	 * '*' is any text but '.', ".." any packages: "java.*" is the types of java, "java..*" of java
	 * and its subpackages, "*..*" and a lone '*' any type
	 */
	private static Pattern regex(String pattern) {
		Pattern p = (Pattern)regexes_.get(pattern);
		if (p != null)
			return p;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		if (pattern.startsWith("*..")) {
			sb.append("(.*\\.)?");
			i = 3;
		} else if (pattern.equals("*")) {
			sb.append(".*");
			i = 1;
		}
		for (; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (pattern.startsWith("..", i)) {
				sb.append("\\.(.*\\.)?");
				i++;
			} else if (c == '*')
				sb.append("[^.]*");
			else if (Character.isLetterOrDigit(c) || c == '_')
				sb.append(c);
			else
				sb.append('\\').append(c);
		}
		p = Pattern.compile(sb.toString());
		regexes_.put(pattern, p);
		return p;
	}

	/**
	 * @return true if the argument types of a call fit the parameters (Strings or Variables) of a
	 *         method: the same type, a null argument, or a parameter pattern with wildcards
	 */
	public static boolean matchParaType(Vector argTypes, Vector params) {
		if (argTypes.size() != params.size())
			return false;
		for (int i = 0; i < argTypes.size(); i++) {
			String a = typeOf(argTypes.get(i));
			String p = typeOf(params.get(i));
			if (!(a.equals(p) || a.equals("null") || (p.indexOf('*') >= 0 && regex(p).matcher(a).matches())))
				return false;
		}
		return true;
	}

	private static String typeOf(Object o) {
		if (o instanceof Variable)
			o = ((Variable)o).getVarType();
		return String.valueOf(o);
	}

	public String toString() {
		return text_;
	}
}
