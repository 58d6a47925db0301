/*
 * Combines two VariableX operands under an integer relationship code into one variable, built with
 * NONE and the name "intermediate", whose text is the left operand, a connective word, then the
 * right operand.
 */
package pql.parser;

import prism.framework.IRelationship;

public class CompoundVariableX extends VariableX implements IRelationship {

	private VariableX left_, right_;
	private int relationship_;
	public CompoundVariableX(int relationship, VariableX left, VariableX right){
		super(NONE, "intermediate");
		relationship_ = relationship;
		left_ = left;
		right_ = right;
	}

	public int getRelationship(){
		return relationship_;
	}
	public VariableX getLeft(){
		return left_;
	}
	public VariableX getRight(){
		return right_;
	}
	public String toString(){
		// Code 2 prints " and ", code 4 prints " xor ", and any other code prints " or "; for
		// example, operands a and b with code 4 give "a xor b".
		String r = relationship_==2? " and ": relationship_==4? " xor ":" or ";
		return left_.toString() + r + right_.toString();
	}
}
