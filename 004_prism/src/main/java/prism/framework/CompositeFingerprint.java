/*
 * Joins two child fingerprints under a relationship code. Set evaluation runs each child into its
 * own footprint set and merges the two: code 2 uses a scoped and-merge, 3 uses Util.merge and 4
 * uses a scoped xor-merge, and any other code throws. Boolean evaluation treats 2 as and, 3 as or
 * and anything else as xor. Negation swaps 2 and 3 and negates both children, following De
 * Morgan's rules. Before set evaluation, a RegExpFingerprint is moved into the second slot.
 */
package prism.framework;

import prism.callex.RegExpFingerprint;
import prism.error.PrismException;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.DU;
import prism.framework.index.SourceElement;

/**
 * The CompositeFingerprint composites two other fingerprints so that it can express more complex logic relationships such as ||, &&, !, xor. 
 *
 */
public class CompositeFingerprint extends PrismFingerprint implements IRelationship {
	
	/**
	 * Always two children; the array is handed out by getFingerprints and reordered in place by
	 * adjustPrecedence.
	 */
	private PrismFingerprint[] mFingerprints = new PrismFingerprint[2];
	
	/**
	 * Defaults to 0; the codes that evaluate acts on are 2, 3 and 4.
	 */
	private int mRelationship = 0;
	
	public CompositeFingerprint(PrismFingerprint finger1, PrismFingerprint finger2, int relationship){
		mFingerprints[0] = finger1;
		mFingerprints[1] = finger2;
		this.mRelationship = relationship;
	}

	/**
	 * @see prism.framework.PrismFingerprint#getStatus()
	 */
	public String getStatus() {
		// Only code 1 yields "&&"; every other code yields "||".
		String status = "||";
		switch (mRelationship){
			case 1:{
				status = "&&";
				break;
			}
			case 0:{
				status = "||";
				break;
			}
		}
		return status;
	}
	
	/**
	 * 
	 * @see prism.framework.IRelationship#getFingerprints()
	 */
	public PrismFingerprint[] getFingerprints(){
		return mFingerprints;
	}
	
	/**
	 * @see prism.framework.IRelationship#kind()
	 */
	public int kind(){
		return mRelationship;
	}
	
	/**
	 * @see prism.framework.PrismFingerprint#toString()
	 */
	public String toString(){
		String rel = "||";
		// Here code 2 prints as "&&" and every other code, 4 included, prints as "||".
		if (this.mRelationship == 2){
			rel = "&&";
		}
		return mFingerprints[0].toString() + rel + mFingerprints[1].toString();
	}
	
	/**
	 * @see prism.framework.PrismFingerprint#setMask(prism.framework.PrismMask)
	 */
	public void setMask(PrismMask mask){
		// The mask is passed down to both children so they are evaluated under the same mask and
		// scope.
		this.mMask = mask;
		for (int i = 0; i < mFingerprints.length; i++){
			mFingerprints[i].setMask(mask);
		}
	}

	public void evaluate(DU du, FootprintSet results){
		FootprintSet left = new FootprintSet();
		FootprintSet right = new FootprintSet();
		// The swap writes into mFingerprints itself, so it lasts beyond this call; the children
		// are read only after it.
		adjustPrecedence(mFingerprints);
		PrismFingerprint finger1 = mFingerprints[0];
		PrismFingerprint finger2 = mFingerprints[1];
		finger1.evaluate(du, left);
		finger2.evaluate(du, right);
		int realrelationship = kind();
		// Without a mask, scope 2 is used for the scoped merges.
		int scope = this.getMask() == null?2:this.getMask().getScope();
		FootprintSet set = null;
		
		
		switch(realrelationship){
			case 2:{
				set = Util.andMergeWithScope(left, right, scope);
				break;
			}
			case 3:{
				// The relationship code 3 is passed through as the merge kind.
				set = Util.merge(left, right, realrelationship);
				break;
			}
			case 4:{
				set = Util.xorMergeWithScope(left, right, scope);
				break;
			}
			default:{
				throw new PrismException("Unknown relationship " + realrelationship);
			}
		}
		results.collect(set);
		return;
	}
	
	public void evaluate(SourceElement element, FootprintSet result) {
		FootprintSet right = null;
		// As in the DU form, the operands may be swapped in place before they are read.
		adjustPrecedence(mFingerprints);
		PrismFingerprint finger1 = mFingerprints[0];
		PrismFingerprint finger2 = mFingerprints[1];
		FootprintSet left = new FootprintSet();
		right = new FootprintSet();
		finger1.evaluate(element, left);
		finger2.evaluate(element, right);
		// When the operands yield different types, the result is marked MIX.
		if (left.getType() != right.getType()){
			result.setType(FootprintSet.MIX);
		}else{
			result.setType(left.getType());
		}
		int realrelationship = kind();
		// The same scope rule applies here: scope 2 when no mask is set.
		int scope = this.getMask() == null?2:this.getMask().getScope();
		FootprintSet set = null;
		
		switch(realrelationship){
			case 2:{
				set = Util.andMergeWithScope(left, right, scope);
				break;
			}
			case 3:{
				set = Util.merge(left, right, realrelationship);
				break;
			}
			case 4:{
				set = Util.xorMergeWithScope(left, right, scope);
				break;
			}
			default:{
				throw new PrismException("Unknown relationship " + realrelationship);
			}
		}
		result.collect(set);
		return;
		
	}
	
	/*
	 * Check if we need to adjust the precedence for two fingerprints.
	 */
	public boolean adjustPrecedence(PrismFingerprint[] fingers){
		
		// When only the first child is a regex fingerprint the two are swapped, so the regex one
		// is evaluated second.
		if (fingers[0] instanceof RegExpFingerprint && !(fingers[1] instanceof RegExpFingerprint)){
			PrismFingerprint temp = fingers[1];
			fingers[1] = fingers[0];
			fingers[0] = temp;
			return true;
		}else if(!(fingers[0] instanceof RegExpFingerprint) && fingers[1] instanceof RegExpFingerprint){
			return true;
		}
		return false;
	}
	
	/**
	 * Check the early return condition
	 */
	public boolean skip(FootprintSet left, PrismFingerprint right, int relationship){
		// Under and (2), an empty left set makes the result empty whatever the right side gives,
		// so evaluation can stop early.
		if (left != null && left.size() == 0 && relationship == 2){
			return true;
		}
		return false;
	}
	
	/**
	 * @see prism.framework.PrismFingerprint#negate()
	 */
	public void negate(){
		//Adjust the relationship for the negated form
		if (mRelationship == 2){
			// Code 4 and any other code stay as they are; only the and/or pair is flipped.
			mRelationship = 3;
		}
		else if (mRelationship == 3){
			mRelationship = 2;
		}
		mFingerprints[0].negate();
		mFingerprints[1].negate();
	}
	

	/**
	 * @see prism.framework.IRelationship#evaluate(prism.framework.index.SourceElement)
	 */
	public boolean evaluate(SourceElement srcElement) {
		// Both children are always evaluated; there is no short-circuit.
		boolean b1 = mFingerprints[0].evaluate(srcElement);
		boolean b2 = mFingerprints[1].evaluate(srcElement);
		switch(mRelationship){
			case 2:{
				if (b1 && b2){
					return true;
				}
				return false;
			}
			case 3:{
				if (b1 || b2){
					return true;
				}
				return false;
			}
			default:{
				//Xor
				return b1 ^ b2;
			}
		}
	}

}
