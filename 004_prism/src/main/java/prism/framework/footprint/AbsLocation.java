/*
 * Holds a found element or text, the scope it lies in, its start and end offsets and an optional
 * auxiliary object. Scope and offsets are fixed when it is built, while the footprint and
 * auxiliary can be replaced. hashString returns the toString text, so two locations give the same
 * key when their scope name, offsets and footprint text agree.
 */
package prism.framework.footprint;

import prism.framework.index.SourceElement;

/**
 * a footprint with its scope and its start and end (exclusive) character
 * offsets in the file
 */
public class AbsLocation implements PrismFootprint {

	private SourceElement mScope;
	private Object mFootprint;
	private int mStart;
	private int mEnd;
	private Object mAux;

	public AbsLocation(SourceElement scope, Object footprint, int start, int end) {
		mScope = scope;
		mFootprint = footprint;
		mStart = start;
		mEnd = end;
	}

	public Object getFootprint() {
		return mFootprint;
	}

	public void setFootprint(Object footprint) {
		mFootprint = footprint;
	}

	public SourceElement getScope() {
		return mScope;
	}

	public Object getAuxilary() {
		return mAux;
	}

	public void setAuxilary(Object aux) {
		mAux = aux;
	}

	public String hashString() {
		return toString();
	}

	public int getStartPosition() {
		return mStart;
	}

	public int getEndPosition() {
		return mEnd;
	}

	/**
	 * scope:start:end:footprint, e.g. "void p.A.f():12:20:void p.B.g()"
	 */
	public String toString() {
		// A null scope leaves the first part empty: start 3, end 8 and footprint "x" give
		// ":3:8:x".
		return (mScope == null ? "" : mScope.fullName()) + ":" + mStart + ":" + mEnd + ":" + mFootprint;
	}
}
