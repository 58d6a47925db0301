package prism.framework;

import java.io.Serializable;

import prism.framework.footprint.FootprintSet;
import prism.framework.index.SourceElement;

/**
 * describes the footprints a task looks for
 */
public abstract class PrismFingerprint implements Mergable, Serializable {

	/** the fingerprint of the in clause: the DUs the matches are confined to */
	public PrismFingerprint confinement_;

	protected PrismMask mMask;

	public PrismMask getMask() {
		return mMask;
	}

	public void setMask(PrismMask mask) {
		this.mMask = mask;
	}

	/**
	 * collects the footprints found in or under the element
	 */
	public abstract void evaluate(SourceElement element, FootprintSet set);

	/**
	 * @return true if this single element matches
	 */
	public abstract boolean evaluate(SourceElement element);

	public abstract void negate();

	public boolean isMergable() {
		return false;
	}

	public Mergable merge(Mergable element, int kind) {
		return null;
	}
}
