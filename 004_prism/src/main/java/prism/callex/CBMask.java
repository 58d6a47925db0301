/*
 * Masks control blocks by their kind and by the condition attached to them. matched searches the
 * target's level-2 scopes for a DU that reports a condition for the block. It accepts only when
 * the block's kind equals the stored kind and the pattern matches that condition, using the
 * include pattern or, if there is none, the exclude pattern.
 */
package prism.callex;

import prism.error.PrismException;
import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Util;
import prism.framework.index.ControlBlock;
import prism.framework.index.DU;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

public class CBMask extends PrismMask 
{
	
	private int kind_;
	
	public CBMask(int kind, PrismMask mask)
	{
		// Copies both patterns from the given mask, so this mask filters with the same include and
		// exclude patterns.
		includes(mask.getIncludes());
		excludes(mask.getExcludes());
		kind_ = kind;
	}
	

	@Override
	protected boolean matched(Object target, PrismPattern pattern) throws PrismException  {				
		
		SourceElement[] dus = Util.getAllScopesofLevel((SourceElement)target, 2 );
		
		PrismPattern p = (getIncludes() == null) ?  getExcludes() : getIncludes();
		SourceElement e = null;
		// The search stops at the first DU that returns a condition; if none does, the block is
		// rejected with PrismException rather than with false.
		for (int i = 0; i < dus.length; i++) {
			e = ((DU)dus[i]).getCBCondition((ControlBlock) target);
			if (e != null) {
				break;
			}
		}
		if(e == null)
			throw new PrismException("No condition on block " + target.toString());

		if (kind_ == ((ControlBlock)target).getKind() && p.matches(e))
			return true;
		
		return false;

	}

		
	
	
	public void setKind(int kind)
	{
		kind_ = kind;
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
		
		return Util.getAllScopesofLevel((SourceElement) target, 14);
	}

	

}
