/*
 * Iterates the types and members that the footprints of a set stand for. hasNext maps each
 * footprint to a source element. It skips footprints that map to nothing and elements equal to the
 * one just returned, and next returns the stored element.
 */
package prism.framework.footprint;

import java.util.Iterator;

import prism.framework.IFootprintSourceElementIterator;
import prism.framework.Util;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.Method;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

/**
 * an iterator that iterates the types represented by the footprint set
 */
public class TypeSourceElementIterator implements IFootprintSourceElementIterator {

	private int pos_ = 0;
	private PrismFootprint[] fps_;
	private Iterator it_;
	private SourceElement lastelement_;
	private INameSpace space_;
	
	public TypeSourceElementIterator(INameSpace space, FootprintSet set) {
		space_ = space;
		it_ = set.getIterator();
	}

	
	public boolean hasNext() {
		while (it_.hasNext()) {
			AbsLocation currentlocation = (AbsLocation) it_.next();
			String key = null;
			SourceElement el = getSourceElement(currentlocation);
			if (el == null) continue;
			if (lastelement_ == null) {
				lastelement_  = el;
				return true;
			} else {
				// Only adjacent repeats are dropped.
				if (el.isSameAs(lastelement_)) {
					continue;
				} else {
					lastelement_ = el;
					return true;
				}
			}
		}
		return false;
	}

	public SourceElement next() {		
		return lastelement_;
	}

	/**
	 * Units and methods map to themselves, and a variable maps to the unit of its declared type. A
	 * string maps to the unit named by its second ':'-separated piece. A name that does not
	 * resolve, or any other kind of footprint, gives null.
	 */
	private SourceElement getSourceElement(PrismFootprint p) {
		Object fp = p.getFootprint();
		if (fp instanceof DU)
			return (DU)fp;
		else if (fp instanceof Method)
			return (Method)fp;
		else if (fp instanceof Variable)
			return space_.lookUp(((Variable)fp).getVarType());
		else if (fp instanceof String)
			return space_.lookUp(Util.split(fp.toString(), ":")[1]);	
		else return null;
	}
	
	public void remove() {

	}

	public int size() {
		return 0;
	}

	public void reset() {

	}

}
