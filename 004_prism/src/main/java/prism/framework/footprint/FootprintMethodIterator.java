/*
 * Iterates the method definitions that the sent messages of a footprint set resolve to. For each
 * footprint that has a scope, hasNext looks up the receiver's unit. It searches that unit, then
 * its ancestors, for a method matching the message's declaration, and next returns the match.
 */
package prism.framework.footprint;

import java.util.Iterator;

import prism.framework.IFootprintTypeIterator;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.JDU;
import prism.framework.index.Method;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;

/**
 * an iterator that iterates the possible definitions
 * for the footprint set.
 * all DU levels are considered.
 */
public class FootprintMethodIterator implements IFootprintTypeIterator {

	private FootprintSet fps_;
	private INameSpace space_;
	private int pos_;
	private Method next_;
	private DU du_ = null;
	private Iterator it_;

	public FootprintMethodIterator(INameSpace space, FootprintSet fps) { 
		space_ = space;		
		it_ = fps.getIterator();
	}
	
	public SourceElement next() {
		pos_++;
		return next_;
	}

	/*
	 * get the potential methods
	 */
	public boolean hasNext() {
		if (!it_.hasNext()) return false;		
		AbsLocation currentlocation = (AbsLocation) it_.next();
		if ((currentlocation.getScope() == null)) {
			return hasNext();
		}
		
		SentMessage m = (SentMessage)currentlocation.getFootprint();
		String key = m.getReceiverName();
		DU du = space_.lookUp(key);
		if (du == null)
			return hasNext();
		
		Method[] methods = du.getMethods();
		Method method = m.getDeclaration();
		// Each pass of the loop checks one unit. The loop ends by returning on a match, or by
		// moving to the next footprint once the chain of units runs out.
		while(true) {
			for (int i=0; i<methods.length; i++)
				if (method.isSameAs(methods[i])) {
					Method candidate = methods[i];
					if (next_ == null) {
						next_ = candidate;	
						return true;
					} else {
						if (next_.isSameAs(candidate))
							return hasNext();
						else {
							next_ = candidate;	
							return true;
						}
					}				
				}	
			if (du instanceof JDU) {
				// Only the first parent is followed, and a unit that is not a JDU ends the climb.
				du = ((JDU)du).getParents()[0];
			} else 
				du = null;
			if (du == null) return hasNext();
			methods = du.getMethods();
			continue;
		}
	}


}
