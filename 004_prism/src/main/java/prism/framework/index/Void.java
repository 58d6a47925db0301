package prism.framework.index;

/**
 * an element that stands for nothing
 */
public class Void extends SourceElement {

	public String fullName() {
		return "void";
	}

	public boolean isSameAs(SourceElement element) {
		return element instanceof Void;
	}
}
