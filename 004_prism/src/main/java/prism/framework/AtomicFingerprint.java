package prism.framework;

import prism.Prism;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.Block;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.Method;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.PrismPattern;

/**
 * a fingerprint made of one pattern
 */
public abstract class AtomicFingerprint extends PrismFingerprint {

	private PrismPattern mPattern;

	public AtomicFingerprint(PrismPattern pattern) {
		mPattern = pattern;
	}

	public PrismPattern getPattern() {
		return mPattern;
	}

	public void setPattern(PrismPattern pattern) {
		mPattern = pattern;
	}

	public void negate() {
		mPattern.negate();
	}

	public String toString() {
		return mPattern.toString();
	}

	/**
	 * true when the mask leaves the element in and the pattern matches it within the confinement
	 */
	public boolean evaluate(SourceElement element) {
		if (getMask() != null && getMask().isMaskedOut(element))
			return false;
		return confinedMatch(mPattern, element);
	}

	/**
	 * matches o only if the DU it belongs to lies within the confinement, when one is set
	 */
	protected boolean confinedMatch(PrismPattern pattern, Object o) {
		if (confinement_ == null || !(o instanceof SourceElement))
			return pattern.matches(o);
		DU du = null;
		if (o instanceof SentMessage) {
			SentMessage m = (SentMessage)o;
			du = Prism.getInstance().getCurrentWorld().lookUp(m.isFieldRef_ ? m.getReturnType() : m.getReceiverName());
		} else if (o instanceof Variable || o instanceof Block || o instanceof Method)
			du = (DU)Util.getScopeAtLevel((SourceElement)o, 2);
		else if (o instanceof DU)
			du = (DU)o;
		if (du == null || du instanceof ForeignDU)
			return false;
		FootprintSet set = new FootprintSet();
		confinement_.evaluate(du, set);
		return set.size() > 0 && pattern.matches(o);
	}
}
