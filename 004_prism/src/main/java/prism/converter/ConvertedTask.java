package prism.converter;

import java.util.Vector;

import prism.Prism;
import prism.framework.PrismEngine;
import prism.framework.PrismTask;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.Method;

/**
 * runs an inner task and converts its footprints: to the parents, the children or both of the
 * types found (see ToExtension), or to the types declaring the methods found
 */
public class ConvertedTask extends PrismTask {

	public static final int TOPARENTS = ToExtension.UP;

	public static final int TOCHILDREN = ToExtension.DOWN;

	public static final int TOEXTENSION = ToExtension.ALL;

	/**
	 * the result is a Vector of "method signature:declaring type" strings, the footprints are the
	 * method footprints of the inner task that have a declaration
	 */
	public static final int DECLAREDIN = 4;

	private PrismTask task_;

	private int kind_;

	public ConvertedTask(PrismTask task, int kind) {
		super(null);
		task_ = task;
		kind_ = kind;
	}

	public void reset() {
		super.reset();
		task_.reset();
	}

	protected void run() {
		PrismEngine.runTask(task_);
		FootprintSet in = task_.getFootprints();
		if (kind_ != DECLAREDIN) {
			setFootprints(ToExtension.convert(in, kind_));
			return;
		}
		FootprintSet set = new FootprintSet(FootprintSet.TYPE);
		Vector pairs = new Vector();
		PrismFootprint[] fps = in.getFootprints();
		for (int i = 0; i < fps.length; i++) {
			if (!(fps[i].getFootprint() instanceof Method))
				continue;
			Method m = (Method)fps[i].getFootprint();
			DU du = Prism.getInstance().getCurrentWorld().declaredIn(m);
			if (du == null)
				continue;
			pairs.add(m.fullName() + ":" + du.fullName());
			set.collect(fps[i]);
		}
		setFootprints(set);
		setResult(pairs);
	}
}
