package prism.pattern;

import prism.framework.index.SourceElement;

/**
 * matches the elements it holds, e.g. those of the footprints of a task
 */
public class ArrayPattern extends PrismPattern {

	private SourceElement[] elements_;

	public ArrayPattern(SourceElement[] elements) {
		elements_ = elements;
	}

	public boolean matches(Object o) {
		boolean found = false;
		for (int i = 0; !found && i < elements_.length; i++)
			found = elements_[i] != null && elements_[i].equals(o);
		return found ^ negated;
	}

	public boolean matched(Object o) {
		return matches(o);
	}

	public String toString() {
		return elements_.length + " elements";
	}
}
