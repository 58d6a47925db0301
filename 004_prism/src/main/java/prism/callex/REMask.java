/*
 * A mask that applies its pattern directly to each element and treats every element as its own
 * single candidate.
 */
package prism.callex;

import org.aspectj.internal.lang.annotation.ajcITD;

import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Scope;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

/**
 * A Mask class for regular expression 
 */
public class REMask extends PrismMask {
	/**
	 * @return true if the target is matched.
	 */
	protected boolean matched(Object its, PrismPattern pattern) {
		return pattern.matches(its);
	}
    public boolean isMergable(){
    	return true;
    }
    
    public Mergable merge(Mergable a, int situation){
    	return null;
    }
    
    /**
     * The element is wrapped in a one-element array; a non-SourceElement argument fails the cast.
     */
    public SourceElement[] getElements(Object o){
	    	SourceElement arr[]=new SourceElement[1];
	    	arr[0]=(SourceElement)o;
	    	return arr;
    }

	/**
	 * Returns whatever the Scope aspect computes for this instance.
	 */
	@ajcITD(targetType = "prism.callex.REMask", name = "getScope", modifiers = 1)
	public int getScope() {
		return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_REMask$getScope(this);
	}
}
