package prism.framework;

import java.io.Serializable;

import prism.error.PrismException;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

/**
 * a filter on the elements a fingerprint looks at: an element is masked out when none of the
 * elements around or under it at the mask's level matches the included pattern, or one matches
 * the excluded pattern
 */
public abstract class PrismMask implements Mergable, Serializable {

	private PrismPattern includes_;

	private PrismPattern excludes_;

	private boolean negated_ = false;

	public boolean isMaskedOut(Object target) {
		return maskedOut(target);
	}

	protected boolean maskedOut(Object target) {
		SourceElement[] elements = getElements(target);
		if (includes_ != null) {
			boolean found = false;
			for (int i = 0; !found && i < elements.length; i++)
				found = matched(elements[i], includes_);
			if (!found)
				return true;
		}
		if (excludes_ != null) {
			for (int i = 0; i < elements.length; i++)
				if (matched(elements[i], excludes_))
					return true;
		}
		return false;
	}

	protected abstract boolean matched(Object target, PrismPattern pattern) throws PrismException;

	/**
	 * @return the elements at the level of this mask around or under the target
	 */
	public abstract SourceElement[] getElements(Object target);

	public abstract boolean isMergable();

	public abstract Mergable merge(Mergable element, int kind);

	public void includes(PrismPattern pattern) {
		includes_ = pattern;
	}

	public void excludes(PrismPattern pattern) {
		excludes_ = pattern;
	}

	public PrismPattern getIncludes() {
		return includes_;
	}

	public PrismPattern getExcludes() {
		return excludes_;
	}

	public boolean isNegated() {
		return negated_;
	}

	public void setNegated(boolean negated) {
		negated_ = negated;
	}

	/**
	 * @return the level of the elements this mask works at, see Util#getScope
	 */
	public int getScope() {
		return 2;
	}
}
