/*
 * Runs a converted task and keeps a copy of its footprints, so a retype by kind touches the copy
 * only.
 */
package prism.framework;

import prism.converter.ConvertedTask;
import prism.framework.footprint.FootprintSet;

/**
 * a task whose footprints are those of a converted task
 */
public class AutoFingerprintTask extends PrismTask {

	private ConvertedTask task_;

	public AutoFingerprintTask(ConvertedTask task) {
		super(null);
		task_ = task;
	}

	public void reset() {
		super.reset();
		// Without this, the engine would skip the inner task once done.
		task_.reset();
	}

	protected void run() {
		PrismEngine.runTask(task_);
		FootprintSet set = new FootprintSet(task_.getFootprints().getType());
		set.collect(task_.getFootprints());
		setFootprints(set);
	}
}
