package pql.io;

/**
 * This is to denotes that a class is console service, which will be called upon a class
 * to query the PQL service. It also is a runnable class. It may be in the form of a console
 * or in the form of a GUI.
 *
 */
public interface IConsole extends Runnable{
	

}
