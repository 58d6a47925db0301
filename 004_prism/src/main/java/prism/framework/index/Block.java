package prism.framework.index;

/**
 * a block of statements in a method
 */
public class Block extends SourceElement {

	/**
	 * the signature of the enclosing method
	 */
	public String fullName() {
		return getScope().fullName();
	}

	public boolean isSameAs(SourceElement element) {
		return element == this;
	}

	public String toString() {
		return fullName();
	}
}
