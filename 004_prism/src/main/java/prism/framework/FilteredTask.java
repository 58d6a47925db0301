/*
 * Runs Y, then walks outward from each footprint's element through its enclosing elements,
 * collecting each one the fingerprint accepts or, with a converted X, each one among the converted
 * task's footprints; the mask applies in both cases.
 */
package prism.framework;

import prism.converter.ConvertedTask;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

/**
 * "X around Y": the elements matching X that enclose a footprint of Y
 */
public class FilteredTask extends PrismTask {

	private PrismTask inner_;

	private ConvertedTask converted_;

	/** 1: the enclosing elements */
	private int direction_;

	public FilteredTask(PrismFingerprint x, PrismTask y, int direction) {
		super(x);
		inner_ = y;
		direction_ = direction;
	}

	/**
	 * X is given by the footprints of a converted task
	 */
	public FilteredTask(ConvertedTask x, PrismTask y, int direction) {
		// No fingerprint here, so run must take the converted-pattern path.
		this((PrismFingerprint)null, y, direction);
		converted_ = x;
	}

	/**
	 * Each inner task is reset so that the engine, which skips done tasks, runs it again.
	 */
	public void reset() {
		super.reset();
		inner_.reset();
		if (converted_ != null)
			converted_.reset();
	}

	protected void run() {
		PrismEngine.runTask(inner_);
		PrismPattern members = null;
		if (converted_ != null) {
			PrismEngine.runTask(converted_);
			members = Util.convertToPattern(converted_.getFootprints());
		}
		FootprintSet set = new FootprintSet();
		PrismFootprint[] fps = inner_.getFootprints().getFootprints();
		for (int i = 0; i < fps.length; i++) {
			SourceElement e = element(fps[i]);
			// The walk starts at the element's scope, so the element itself is never tested.
			for (SourceElement a = e == null ? null : e.getScope(); a != null; a = a.getScope()) {
				boolean in = members != null ? members.matches(a) : getFingerprint().evaluate(a);
				if (in && (getMask() == null || !getMask().isMaskedOut(a))) {
					// The footprint kept is the enclosing element's location, pointed back at that
					// element.
					a.getLocation().setFootprint(a);
					set.collect(a.getLocation());
				}
			}
		}
		setFootprints(set);
	}
}
