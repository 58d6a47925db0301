package prism.pattern;

import prism.framework.Util;
import prism.framework.index.ControlBlock;
import prism.framework.index.DU;
import prism.framework.index.SourceElement;

/**
 * matches the branches of a kind (if, while, switch) whose condition matches a pattern
 */
public class CBPattern extends PrismPattern {

	private int kind_;

	private PrismPattern condition_;

	public CBPattern(int kind, PrismPattern condition) {
		kind_ = kind;
		condition_ = condition;
	}

	/**
	 * negation applies to the condition, the kind still has to match
	 */
	public boolean matches(Object o) {
		if (!(o instanceof ControlBlock) || ((ControlBlock)o).getKind() != kind_)
			return false;
		SourceElement[] dus = Util.getAllScopesofLevel((ControlBlock)o, 2);
		SourceElement c = null;
		for (int i = 0; c == null && i < dus.length; i++)
			c = ((DU)dus[i]).getCBCondition((ControlBlock)o);
		return c != null && (condition_.matches(c) ^ negated);
	}

	public String toString() {
		return kind_ + "@" + condition_;
	}
}
