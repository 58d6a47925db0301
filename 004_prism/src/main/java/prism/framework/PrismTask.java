package prism.framework;

import java.io.Serializable;

import prism.Prism;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.SourceElement;

/**
 * a query: runs its fingerprint over every DU of the current world. State 0 new, 1 ready,
 * 2 running, 3 failed, 4 done.
 */
public class PrismTask implements Serializable {

	private PrismFingerprint mFingerprint;

	private PrismMask mMask;

	private String mName = "";

	private int mKind = 0;

	private int mState = 0;

	private boolean mNegated = false;

	private FootprintSet mFootprints;

	private Object mResult;

	public PrismTask(PrismFingerprint fingerprint) {
		mFingerprint = fingerprint;
	}

	public PrismFingerprint getFingerprint() {
		return mFingerprint;
	}

	public PrismMask getMask() {
		return mMask;
	}

	public void setMask(PrismMask mask) {
		mMask = mask;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	// the fingerprint's text, as list prints a stored query
	public String toString() {
		return mFingerprint == null ? mName : mFingerprint.toString();
	}

	public void setKind(int kind) {
		mKind = kind;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	/**
	 * a toggle; the fingerprint is negated with the task
	 */
	public void negate() {
		mNegated = !mNegated;
		if (mFingerprint != null)
			mFingerprint.negate();
	}

	public boolean negated() {
		return mNegated;
	}

	/**
	 * clears the results so that the task runs again
	 */
	public void reset() {
		mFootprints = null;
		mResult = null;
		mState = 0;
	}

	/**
	 * @return the footprints of the last run, null before a run
	 */
	public FootprintSet getFootprints() {
		return mFootprints;
	}

	public Object getResult() {
		return mResult;
	}

	protected void setResult(Object result) {
		mResult = result;
	}

	/**
	 * keeps the set as footprints and result, typed by the kind if one is set
	 */
	protected void setFootprints(FootprintSet set) {
		if (mKind != 0)
			set.setType(mKind);
		mFootprints = set;
		mResult = set;
	}

	/**
	 * called by PrismEngine
	 */
	protected void run() {
		FootprintSet set = new FootprintSet();
		if (mMask != null)
			mFingerprint.setMask(mMask);
		DUIterator it = Prism.getInstance().getCurrentWorld().getIterator();
		while (it.hasNext())
			mFingerprint.evaluate(it.next(), set);
		setFootprints(set);
	}

	/**
	 * @return the element a footprint stands for: the footprint itself, or the scope of a line
	 */
	protected static SourceElement element(PrismFootprint fp) {
		if (fp.getFootprint() instanceof SourceElement)
			return (SourceElement)fp.getFootprint();
		return fp.getScope();
	}
}
