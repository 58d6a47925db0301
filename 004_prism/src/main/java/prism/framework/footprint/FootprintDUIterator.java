/*
 * Iterates the compile units named by a footprint set. The name is a string footprint or the
 * receiver name of a sent message, and names that do not resolve are skipped. hasNext advances and
 * stores the unit, and next returns it.
 */
package prism.framework.footprint;

import java.util.Iterator;

import prism.framework.IFootprintTypeIterator;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;

/**
 * an iterator available for the footprint set
 */
public class FootprintDUIterator implements IFootprintTypeIterator {

	private int pos_ = 0;
	private PrismFootprint[] fps_;
	private Iterator it_;
	private DU lastdu_;
	private INameSpace space_;
	
	public FootprintDUIterator(INameSpace space, FootprintSet set) {
		space_ = space;
		it_ = set.getIterator();
	}

	public int size() {
		return 0;
	}

	/*
	 * advance to the next DU that differs from the previous one
	 */
	public boolean hasNext() {
		if (!it_.hasNext()) return false;		
		AbsLocation currentlocation = (AbsLocation) it_.next();
		String key = null;
		if (currentlocation.getFootprint() instanceof String)
			key = (String)currentlocation.getFootprint();
		else {
			SentMessage m = (SentMessage)currentlocation.getFootprint();
			key = m.getReceiverName();
		}
		DU du = space_.lookUp(key);
		if (du == null)
			return hasNext();
		if (lastdu_ == null) {
			lastdu_  = du;
			return true;
		} else {
			// Only the previous unit is compared, so a unit reached again after a different one is
			// returned again. The set's hash order decides which units are adjacent.
			if (du.isSameAs(lastdu_)) {
				return hasNext();
			} else {
				lastdu_ = du;
				return true;
			}
		}
	}

	public SourceElement next() {		
		return lastdu_;
	}

	public void remove() {

	}



	public void reset() {

	}

}
