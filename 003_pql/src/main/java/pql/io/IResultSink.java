/*
 * Callback type for anything that accepts a finished query result.
 */
package pql.io;

public interface IResultSink {
	void consume(IResult result);
	
}
