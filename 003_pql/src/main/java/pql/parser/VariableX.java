/*
 * A parsed query operand, either a reference to a named symbol (ID) or a string literal, with a
 * negation flag that negate() toggles.
 */
package pql.parser;

public class VariableX {
	public static final int ID = 1;
	public static final int STRING = 2;
	public static final int NONE = 3;
	
	public int type_;
	public String value_;
	private boolean negate_ = false;
	
	/**
	 * NONE and any other code throw a PQLException, so toString fails on a NONE variable.
	 */
	public String getVariableTypeName(int i){
		switch(i){
			case ID:
				return "reference";
			case STRING:
				return "string literal";
			default:
				throw new PQLException("Alien variable type");				
		}
	}
	
	public VariableX(int type, String value){
		type_ = type;
		value_ = value;	
		negate_ = false;
	}
	
	@Override
	public String toString(){
		return getVariableTypeName(type_) + ":" +value_;
	}
	
	public void negate(){
		negate_ = !negate_;
	}
	
	public boolean negated(){
		return negate_ ;
	}
}
