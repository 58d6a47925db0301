package prism.pattern;

import java.io.Serializable;

/**
 * tells whether an element matches
 */
public abstract class PrismPattern implements Serializable {

	protected boolean negated = false;

	public abstract boolean matches(Object o);

	/**
	 * a toggle
	 */
	public void negate() {
		negated = !negated;
	}
}
