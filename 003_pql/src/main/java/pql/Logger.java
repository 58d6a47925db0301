/*
 * Prints log messages to standard output only while PQL's verbose flag is set.
 */
package pql;

public class Logger {
	static public void log(String msg){
		if (PQL.isVerbose()) System.out.println(msg);  
	}

}
