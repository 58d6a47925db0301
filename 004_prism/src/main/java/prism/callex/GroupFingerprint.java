/*
 * Matches namespace elements against a pattern and never merges with other fingerprints. evaluate
 * first drops scopes the mask excludes. An INameSpace is then tested directly, and its location is
 * collected on a match. Any other element is replaced by its level-0 scope and evaluated again,
 * and a PrismException is thrown when no such scope exists.
 */
package prism.callex;

import prism.error.PrismException;
import prism.framework.AtomicFingerprint;
import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.INameSpace;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

@SuppressWarnings("unchecked")
public class GroupFingerprint extends AtomicFingerprint {

	
	public GroupFingerprint(PrismPattern pattern) {
		super(pattern);
		
	}
	
	@Override
	public boolean isMergable() {
		return false;
	}
	
	@Override
	public Mergable merge(Mergable aFP, int type) {
		
		return null;
	}
	
	
	public String toString() {
		
		return getPattern().toString();
	}

	
	@Override
	public void evaluate(SourceElement scope, FootprintSet fps) {
		
		
		PrismMask mask = getMask();
		try {
			
			// A PrismException from the mask is ignored, and the scope is then evaluated as if it
			// were not masked out.
			if(mask != null && mask.isMaskedOut(scope)) 
				return;
			
		} catch(PrismException e){}

		

		if(scope instanceof INameSpace) { 
			
			if(getPattern().matches(scope)) {
				// The footprint is set on the location before collect, so the collected location
				// refers back to the matched scope.
				scope.getLocation().setFootprint(scope);	
				fps.collect(scope.getLocation());			
			}
			
		} else {
			
			SourceElement component = Util.getScopeAtLevel(scope, 0);			
			
			if ( component != null)
				evaluate(component, fps);
			else
				throw new PrismException("The index is wrong. Can not find component associated with " + scope.toString());
			
		}
			
		
	}


	
 
	

}
