package prism.framework;

import prism.callex.InvocationFingerprint;
import prism.callex.MsgMask;
import prism.callex.REMask;
import prism.callex.RegExpFingerprint;
import prism.callex.TypeFingerprint;
import prism.callex.TypeMask;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;

/**
 * the level (see Util#getScope) each fingerprint and mask works at. The woven classes call these
 * bodies of their getScope() methods.
 */
public class Scope {

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_InvocationFingerprint$getScope(InvocationFingerprint that) {
		return that.fieldref ? 64 : 16;
	}

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_TypeFingerprint$getScope(TypeFingerprint that) {
		if (that.isField)
			return 32;
		return levelOf(that.getPattern());
	}

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_RegExpFingerprint$getScope(RegExpFingerprint that) {
		return 128;
	}

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_MsgMask$getScope(MsgMask that) {
		return 16;
	}

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_REMask$getScope(REMask that) {
		return 2;
	}

	public static int ajc$interMethod$prism_framework_Scope$prism_callex_TypeMask$getScope(TypeMask that) {
		return levelOf(that.getIncludes() != null ? that.getIncludes() : that.getExcludes());
	}

	/**
	 * 2 for a type pattern, 64 for a field pattern, 8 for a method pattern
	 */
	private static int levelOf(PrismPattern p) {
		if (!(p instanceof InvocationPattern))
			return 2;
		InvocationPattern ip = (InvocationPattern)p;
		if (ip.isField())
			return 64;
		return "__wild_method__".equals(ip.getMsgName()) ? 2 : 8;
	}
}
