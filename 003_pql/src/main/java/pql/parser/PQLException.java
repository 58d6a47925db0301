/*
 * Unchecked exception for PQL errors, such as an unknown element type.
 */
package pql.parser;

public class PQLException extends RuntimeException
{
	public PQLException(){
		super();
	}
	public PQLException(String str){
		super(str);
	}
}
