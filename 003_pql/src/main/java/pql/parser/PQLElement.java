/*
 * Holds one PQL element as a type code, a name, a value and an extra info object. It also maps
 * between the integer type codes and their keyword names in both directions, throwing PQLException
 * for input it cannot map.
 */
package pql.parser;

public class PQLElement {
	public static final int CALLPATTERN = 1;
	public static final int LEXPATTERN = 2;
	public static final int FILTER = 3;
	public static final int QUERY = 4;
	/**
	 * UNKNOWN has no name: getTypeName(5) throws, and no string maps to 5.
	 */
	public static final int UNKNOWN = 5;
	public static final int GROUPPATTERN = 6;
	public static final int FINGERPRINT = 7;
	public static final int TYPEPATTERN = 8;
	public static final int FIELDPATTERN = 9;
	public static final int FIELDREFPATTERN = 10;
	public static final int BRANCH = 11;
	public static final int ANYPATTERN = 12;

	public static final String CALLPATTERN_NAME = "call";
	public static final String TYPEPATTERN_NAME = "type";
	public static final String LEXPATTERN_NAME = "lex";
	public static final String FILTER_NAME = "filter";
	public static final String QUERY_NAME = "query";
	public static final String GROUPPATTERN_NAME = "group";
	public static final String FINGERPRINT_NAME = "fingerprint";
	public static final String FIELDPATTERN_NAME = "field";
	public static final String FIELDREFPATTERN_NAME = "fieldreference";
	public static final String BRANCH_NAME = "branch";
	public static final String ANYPATTERN_NAME="any";
	public int type_;
	public String name_;		// the name of the variable
	public Object value_; 		// the value of the variable
	public Object info_;
	
	public PQLElement(int type, String name, Object value){
		type_ = type;
		name_ = name;
		value_ = value;
	}
	public int getType(){
		return type_;
	}
	/**
	 * Names are matched exactly, so case matters. Group patterns are looked up by "component" and
	 * field references by "fieldref", not by their *_NAME constants. For example,
	 * getTypeID("component") gives 6, but getTypeName(6) gives "group", and getTypeID("group")
	 * throws.
	 */
	public static int getTypeID(String name){
		if(name.equals(TYPEPATTERN_NAME))return TYPEPATTERN;
		if(name.equals(CALLPATTERN_NAME))return CALLPATTERN;
		if(name.equals(FIELDPATTERN_NAME))return FIELDPATTERN;
		if(name.equals("fieldref"))return FIELDREFPATTERN;
		if(name.equals(LEXPATTERN_NAME))return LEXPATTERN;
		if(name.equals(FILTER_NAME))return FILTER;
		if(name.equals(QUERY_NAME))return QUERY;
		if(name.equals("component"))return GROUPPATTERN;
		if(name.equals(FINGERPRINT_NAME))return FINGERPRINT;
		if(name.equals(BRANCH_NAME))return BRANCH;
		if(name.equals(ANYPATTERN_NAME))return ANYPATTERN;
		
		throw new PQLException("Unknown data type " + name);
	}
	/**
	 * Any code outside 1 to 12, and also 5, reaches the default case and throws "Alien type".
	 */
	public static String getTypeName(int typeid){
		switch(typeid){
		case CALLPATTERN: return CALLPATTERN_NAME;
		case QUERY: return QUERY_NAME;
		case LEXPATTERN: return LEXPATTERN_NAME;
		case FILTER: return FILTER_NAME;
		case GROUPPATTERN: return GROUPPATTERN_NAME;
		case TYPEPATTERN: return TYPEPATTERN_NAME;
		case FIELDPATTERN: return FIELDPATTERN_NAME;
		case FIELDREFPATTERN: return FIELDREFPATTERN_NAME;
		case FINGERPRINT: return FINGERPRINT_NAME;
		case BRANCH: return BRANCH_NAME;
		case ANYPATTERN: return ANYPATTERN_NAME;
		default: throw new PQLException("Alien type");
		}
	}
	public String getName(){
		return name_;
	}
	/**
	 * Builds the text through getTypeName, so an element of type UNKNOWN throws here, and a null
	 * value_ throws a NullPointerException.
	 */
	public String toString(){
		return getTypeName(type_) + " " + name_ + " " + value_.toString();		
	}
}
