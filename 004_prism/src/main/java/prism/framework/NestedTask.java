/*
 * Runs Y, turns its footprints into candidate elements, then either evaluates X's fingerprint on
 * each candidate or keeps those footprints of an auto task whose element lies inside a candidate.
 * Candidates come from each footprint's element, or from the type iterator when inferred; elements
 * coarser than a DU are expanded into their DUs.
 */
package prism.framework;

import java.util.Vector;

import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.SourceElement;

/**
 * "X within Y": the footprints of X found in the footprints of Y. When inferred ("iwithin"), X is
 * looked for in the elements the footprints of Y refer to, e.g. the definitions of called methods.
 */
public class NestedTask extends PrismTask {

	private PrismTask within_;

	private AutoFingerprintTask auto_;

	private boolean inferred_ = false;

	public NestedTask(PrismTask y, PrismFingerprint x) {
		super(x);
		within_ = y;
	}

	public NestedTask(PrismTask y, AutoFingerprintTask x) {
		super(null);
		within_ = y;
		auto_ = x;
	}

	public void inferred(boolean inferred) {
		inferred_ = inferred;
	}

	public void reset() {
		super.reset();
		within_.reset();
		if (auto_ != null)
			auto_.reset();
	}

	protected void run() {
		PrismEngine.runTask(within_);
		Vector candidates = new Vector();
		if (inferred_) {
			IFootprintSourceElementIterator it = within_.getFootprints().getTypeIterator();
			while (it.hasNext())
				addCandidate(candidates, it.next());
		} else {
			PrismFootprint[] fps = within_.getFootprints().getFootprints();
			for (int i = 0; i < fps.length; i++)
				addCandidate(candidates, element(fps[i]));
		}
		FootprintSet set = new FootprintSet();
		if (auto_ == null) {
			PrismFingerprint x = getFingerprint();
			// The task's mask is set on the shared fingerprint, which keeps it after this run.
			if (getMask() != null)
				x.setMask(getMask());
			for (int i = 0; i < candidates.size(); i++)
				x.evaluate((SourceElement)candidates.get(i), set);
		} else {
			PrismEngine.runTask(auto_);
			PrismFootprint[] fps = auto_.getFootprints().getFootprints();
			for (int i = 0; i < fps.length; i++) {
				SourceElement e = element(fps[i]);
				for (int j = 0; e != null && j < candidates.size(); j++) {
					SourceElement c = (SourceElement)candidates.get(j);
					// A footprint belongs to a candidate when its enclosing element at the
					// candidate's level is that candidate; the break keeps it from being collected
					// twice.
					if (Util.getScopeAtLevel(e, Util.getScope(c)) == c) {
						set.collect(fps[i]);
						break;
					}
				}
			}
		}
		setFootprints(set);
	}

	/**
	 * a component is looked into through its DUs
	 */
	private void addCandidate(Vector candidates, SourceElement e) {
		if (e == null)
			return;
		// A component (level 0) is replaced by its DUs, skipping foreign ones; DUs and finer
		// elements are kept as they are.
		if (Util.getScope(e) < 2) {
			SourceElement[] dus = Util.getAllScopesofLevel(e, 2);
			for (int i = 0; i < dus.length; i++)
				candidates.add(dus[i]);
		} else
			candidates.add(e);
	}
}
