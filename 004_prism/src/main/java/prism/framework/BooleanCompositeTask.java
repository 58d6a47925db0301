package prism.framework;

/**
 * combines the footprints of two tasks: 2 intersection, 3 union, 4 the first less the second
 */
public class BooleanCompositeTask extends PrismTask {

	private PrismTask left_;

	private PrismTask right_;

	private int relationship_;

	public BooleanCompositeTask(PrismTask left, PrismTask right, int relationship) {
		super(null);
		left_ = left;
		right_ = right;
		relationship_ = relationship;
	}

	public void reset() {
		super.reset();
		left_.reset();
		right_.reset();
	}

	protected void run() {
		PrismEngine.runTask(left_);
		PrismEngine.runTask(right_);
		setFootprints(Util.merge(left_.getFootprints(), right_.getFootprints(), relationship_));
	}
}
