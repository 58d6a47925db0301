package prism.framework.index;

import java.io.Serializable;

import prism.framework.footprint.PrismFootprint;

/**
 * the super class of every element of the index: a component, a type, a method,
 * a block, a call, a field. Equality is identity.
 */
public abstract class SourceElement implements Serializable {

	/** the immediate container of this element, null for a component */
	private SourceElement mScope;

	/** where this element lies in its file */
	private PrismFootprint mLocation;

	/**
	 * the name of this element; it holds no ':'
	 */
	public abstract String fullName();

	public abstract boolean isSameAs(SourceElement element);

	public SourceElement getScope() {
		return mScope;
	}

	public void setScope(SourceElement scope) {
		mScope = scope;
	}

	public PrismFootprint getLocation() {
		return mLocation;
	}

	public void setLocation(PrismFootprint footprint) {
		mLocation = footprint;
	}

	/**
	 * the first name space met going up the scopes
	 */
	public INameSpace getSpace() {
		SourceElement e = getScope();
		while (e != null && !(e instanceof INameSpace))
			e = e.getScope();
		return (INameSpace)e;
	}

	public String toDetailedString() {
		return toString();
	}
}
