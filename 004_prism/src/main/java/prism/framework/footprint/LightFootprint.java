/*
 * Copies an AbsLocation into plain strings when it is built, so a serialized copy holds only names
 * and offsets, no index elements.
 */
package prism.framework.footprint;

import java.io.Serializable;

import prism.framework.index.SourceElement;

/**
 * the plain text of a footprint, to send to a client
 */
public class LightFootprint implements Serializable {

	private String mScope;
	private int mStart;
	private int mEnd;
	private String mFootprint;
	private String mAux;

	public LightFootprint(AbsLocation l) {
		mScope = l.getScope() == null ? "" : l.getScope().fullName();
		mStart = l.getStartPosition();
		mEnd = l.getEndPosition();
		Object fp = l.getFootprint();
		// A SourceElement is named by its fullName and anything else by String.valueOf, so a null
		// footprint becomes "null".
		mFootprint = fp instanceof SourceElement ? ((SourceElement)fp).fullName() : String.valueOf(fp);
		mAux = l.getAuxilary() == null ? null : l.getAuxilary().toString();
	}

	/**
	 * scope:start:end:footprint, as AbsLocation
	 */
	public String toString() {
		return mScope + ":" + mStart + ":" + mEnd + ":" + mFootprint;
	}
}
