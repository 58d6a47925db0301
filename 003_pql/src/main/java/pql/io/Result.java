/*
 * Serializable holder of one query result object; its text form is empty for a null value and the
 * value's own string otherwise.
 */
package pql.io;

import java.io.Serializable;

public class Result implements IResult,Serializable{
	
	private Object value_;
	
	public Object getValue(){
		return value_;
	}

	public void setValue(Object o){
		value_ = o;
	}
	
	public Result(String value){
		value_ = value;
	}
	
	
	public Result(Object o){
		value_ = o;
	}

	public String toString(){
		if (value_==null) return "";
		else return value_.toString();
	}
}
