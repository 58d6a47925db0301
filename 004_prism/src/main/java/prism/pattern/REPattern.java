package prism.pattern;

import java.util.regex.Pattern;

import prism.framework.FileCache;
import prism.framework.Util;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.SourceElement;

/**
 * a Java regular expression found in a text: a line, the name of a component or the source text
 * of an element. With a target pattern, the element has to match that pattern too.
 */
public class REPattern extends PrismPattern {

	private String regex_;

	private Pattern pattern_;

	private PrismPattern target_;

	public REPattern(String regex) {
		regex_ = regex;
		pattern_ = Pattern.compile(regex);
	}

	public void setTargetPattern(PrismPattern target) {
		target_ = target;
	}

	public boolean matches(String s) {
		return matches((Object)s);
	}

	public boolean matches(Object o) {
		boolean m = (target_ == null || target_.matches(o)) && pattern_.matcher(text(o)).find();
		return m ^ negated;
	}

	private static String text(Object o) {
		if (o instanceof INameSpace)
			return ((SourceElement)o).fullName();
		if (!(o instanceof SourceElement))
			return o.toString();
		DU du = (DU)Util.getScopeAtLevel((SourceElement)o, 2);
		PrismFootprint l = ((SourceElement)o).getLocation();
		du.loadFile();
		return ((FileCache)du.mCache).getStatement(l.getStartPosition(), l.getEndPosition() - l.getStartPosition());
	}

	public String toString() {
		return regex_;
	}
}
