/*
 * Yields the source elements that the footprints of a set may refer to, and yields each one at
 * most once. hasNext takes elements from a queue of pending ones. When the queue is empty, it
 * refills it from the next footprint: a variable gives the unit of its declared type, and a sent
 * message gives its possible definitions. next only returns what the last true hasNext found.
 */
package prism.framework.footprint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import prism.framework.IFootprintSourceElementIterator;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

public class CallSourceElementIterator implements IFootprintSourceElementIterator {
	private FootprintSet fps_;
	private INameSpace space_;
	private int pos_;
	private SourceElement next_;
	private DU du_ = null;
	private Iterator it_;
	private Vector bundle_ = new Vector();
	private HashSet visited_ = new HashSet();

	public CallSourceElementIterator(INameSpace space, FootprintSet fps) { 
		space_ = space;		
		it_ = fps.getIterator();
	}
	
	public SourceElement next() {
		pos_++;
		return next_;
	}

	private boolean hasNextInBundle() {
		if (bundle_.size() == 0) return false;
		next_ = (SourceElement)bundle_.get(0);
		bundle_.remove(0);
		// An element that was already returned is dropped, so an element that appears in several
		// bundles is yielded only once.
		if (visited_.contains(next_))
			return hasNextInBundle();
		else {
			visited_.add(next_);
			return true;
		}
	}
	
	private void fillBundle(SentMessage m) {
		
	}
	
	/*
	 * get the potential SoureElemnts
	 */
	public boolean hasNext() {
		if (hasNextInBundle()) return true;
		
		if (!it_.hasNext())
			return false;		
		AbsLocation currentlocation = (AbsLocation) it_.next();
		// Footprints without a scope are skipped.
		if ((currentlocation.getScope() == null)) {
			return hasNext();
		}
		
		Object o = currentlocation.getFootprint();
		
		if (o instanceof Variable) {
			bundle_ = new Vector();
			DU du = space_.lookUp(((Variable)o).getVarType());
			if (du == null) return hasNext();
			bundle_.add(du);
		} else {
			if (o instanceof SentMessage) {
				SentMessage m = (SentMessage)currentlocation.getFootprint();
				String key = m.getReceiverName();
				DU du = space_.lookUp(key);
				// This lookup only filters: a message whose receiver name does not resolve is
				// skipped.
				if (du == null) return hasNext();
				Vector v = m.getPossibleDefinitions(0);
				if (v == null) return hasNext();
				bundle_ = v;
				
			}
		}
		return hasNext();
	}


}
