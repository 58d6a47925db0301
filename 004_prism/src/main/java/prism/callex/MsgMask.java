/*
 * A mask that matches sent messages against its pattern and throws a PrismException for any other
 * element, so it must only see message candidates. It reports itself as not mergable, and
 * getElements expands an element into its scopes at level 16 via Util.
 */
package prism.callex;

import org.aspectj.internal.lang.annotation.ajcITD;

import prism.error.PrismException;
import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Scope;
import prism.framework.Util;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

/** 
 * Masks a sent message if its signature is compatible with 
 * the name specified in the mask.
 */
public class MsgMask extends PrismMask {
    /**
     * The pattern is applied to the message itself; the exception names the class of the rejected
     * element.
     */
    protected boolean matched(Object its, PrismPattern fullclasspat) throws PrismException{
    	if(its instanceof SentMessage){
    		return fullclasspat.matches(its);
    	}
    	else
    		throw new PrismException("Can't handle "+its.getClass().toString()+" message mask");
    }
    
    public boolean isMergable(){
    	return false;
    }
    
    /**
     * Returns null for every input, in line with isMergable returning false.
     */
    public Mergable merge(Mergable a, int situation){
    	return null;
    }
    
    /**
     * A non-SourceElement argument fails the cast.
     */
    public SourceElement[] getElements(Object o){
    	return Util.getAllScopesofLevel((SourceElement)o,16);
    }

    @ajcITD(targetType = "prism.callex.MsgMask", name = "getScope", modifiers = 1)
    public int getScope() {
    	return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_MsgMask$getScope(this);
    }
}
