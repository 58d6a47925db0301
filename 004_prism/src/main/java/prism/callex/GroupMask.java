/*
 * Masks namespaces by matching their full names against a regular-expression pattern. matched
 * accepts only an REPattern with a SingleNameSpace target and throws PrismException for any other
 * pattern type or target. getElements returns the target's level-0 scopes, and the mask never
 * merges.
 */
package prism.callex;

import prism.error.PrismException;
import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Util;
import prism.framework.index.SingleNameSpace;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;
import prism.pattern.REPattern;

public class GroupMask extends PrismMask 
{
	
   
	
	@Override
	protected boolean matched(Object target, PrismPattern pattern) throws PrismException {
		
		if (!(pattern instanceof REPattern))
			throw new PrismException("Group mask cannot handle non-RE patterns. Given " + pattern.getClass().toString());

		REPattern p = (REPattern) pattern;

		if (target instanceof SingleNameSpace) {
			// The match runs on the full name string, not on the element itself, which is why only
			// RE patterns are accepted.
			return p.matches(((SourceElement)target).fullName());
		} else
			throw new PrismException("Don't handle");
	}

	@Override
	public boolean isMergable() {
		return false;
	}

	@Override
	public Mergable merge(Mergable o, int type) {
		return null;
	}

	@Override
	public SourceElement[] getElements(Object target) {

		return Util.getAllScopesofLevel((SourceElement)target, 0);
	}

 

}
