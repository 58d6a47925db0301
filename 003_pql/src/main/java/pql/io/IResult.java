/*
 * Serializable wrapper around one result value, with a getter and setter.
 */
package pql.io;

import java.io.Serializable;

public interface IResult extends Serializable{
	public Object getValue();
	public void setValue(Object v);
}
