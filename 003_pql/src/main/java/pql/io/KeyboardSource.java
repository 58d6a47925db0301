/*
 * Query source whose run method does nothing when started.
 */
package pql.io;

public class KeyboardSource extends QuerySource {


	public void run(){

	}



}
