/*
 * Adds nothing to AbsLocation: the constructor hands all four values straight to it.
 */
package prism.framework.footprint;

import prism.framework.index.SourceElement;

/**
 * the location of a type
 */
public class Location extends AbsLocation {

	public Location(SourceElement scope, Object footprint, int start, int end) {
		super(scope, footprint, start, end);
	}
}
