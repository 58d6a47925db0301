/*
 * Combines two masks under a relationship code. isMaskedOut asks both masks about an element,
 * combines their answers by the code and inverts the result when this mask is negated.
 * requireLexicalAnalysis walks nested composite masks and reports true when any leaf is an REMask.
 * Pattern matching plays no part: matched is always false.
 */
package prism.framework;

import prism.callex.REMask;
import prism.callex.TypeMask;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

public class CompositeMask extends PrismMask implements IRelationship {

	
	private int relationship_;
	private PrismMask left_, right_;
	
	public CompositeMask(PrismMask left, PrismMask right, int relation){
		left_ = left;
		right_ = right;
		relationship_ = relation;
	}
	
	public boolean requireLexicalAnalysis(){
		boolean left = false;
		boolean right = false;
		// Nested composite masks are searched recursively; any other mask counts as lexical only
		// if it is an REMask.
		if (left_ instanceof CompositeMask){
			left = ((CompositeMask)left_).requireLexicalAnalysis();
		}else{
			left = isLexical(left_);
		}
		
		if (right_ instanceof CompositeMask){
			right = ((CompositeMask)right_).requireLexicalAnalysis();
		}else{
			right = isLexical(right_);
		}
		if (left || right){
			return true;
		}
		return false;
	}
	
	private boolean isLexical(PrismMask mask){
		return mask instanceof REMask;
	}
	
	
	private void adjustPrecedence(){
		// Moves a TypeMask to the left when only the right side is one.
		if (right_ instanceof TypeMask && !(left_ instanceof TypeMask)){
			PrismMask temp = null;
			temp = right_;
			right_ = left_;
			left_ = temp;
		}
	}
	
	public boolean isMaskedOut(Object ele){
		PrismMask leftedmask = left_;
		PrismMask rightedmask = right_;
		leftedmask.isMaskedOut(ele);
		rightedmask.isMaskedOut(ele);
		
		boolean ret = false;
		
		// 2 masks out when either side does, 3 only when both do, 4 when both sides agree, and any
		// other value never does.
		switch(relationship_){
			case 2:{
				ret = (leftedmask.isMaskedOut(ele) || rightedmask.isMaskedOut(ele));
				break;
			}
			case 3:{
				ret = (leftedmask.isMaskedOut(ele) && rightedmask.isMaskedOut(ele));
				break;
			}
			case 4:{
				ret = (leftedmask.isMaskedOut(ele) == rightedmask.isMaskedOut(ele));
				break;
			}
			default:{
				ret = false;
				break;
			}
		}
		// Negation applies to the combined answer, not to each side.
		if (this.isNegated()){
			return !ret;
		}
		return ret;
	}

	
	public boolean isMergable() {
		return false;
	}

	
	public Mergable merge(Mergable element, int kind) {
		return null;
	}

	/**
	 * Always false, so this mask's decision comes only from isMaskedOut.
	 */
	protected boolean matched(Object target, PrismPattern pattern) {
		return false;
	}
	
	public PrismMask getLeft(){
		return left_;
	}
	
	public PrismMask getRight(){
		return right_;
	}

	
	public SourceElement[] getElements(Object target) {
		SourceElement[] elements = new SourceElement[1];
		// The target must be a SourceElement, or the cast throws.
		elements[0] = (SourceElement)target;
		return elements;
	}

}
