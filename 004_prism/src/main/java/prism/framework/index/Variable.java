/*
 * Records a variable's type and name as strings passed through PrismWorld.getRef; its full name
 * needs the scope set first.
 */
package prism.framework.index;

/**
 * a variable, e.g. a field of a class
 */
public class Variable extends SourceElement {

	public String varType;

	private String varName;

	public Variable() {
	}

	public String getVarType() {
		return varType;
	}

	public void setVarType(String type) {
		varType = PrismWorld.getRef(type);
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String name) {
		varName = PrismWorld.getRef(name);
	}

	/**
	 * e.g. "java.lang.String p.A.name"
	 */
	public String fullName() {
		return varType + " " + getScope().fullName() + "." + varName;
	}

	/**
	 * Two distinct Variable objects count as the same when their type, owner name and name agree.
	 */
	public boolean isSameAs(SourceElement element) {
		return element instanceof Variable && fullName().equals(element.fullName());
	}

	public String toString() {
		return fullName();
	}
}
