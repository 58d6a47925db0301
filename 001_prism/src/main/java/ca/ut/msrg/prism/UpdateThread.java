/*
 * A thread that stores a name and a repository but does nothing when run.
 */
package ca.ut.msrg.prism;

public class UpdateThread extends Thread{

	private String name;
	private PrismRepository repository;
	
	public UpdateThread(String name, PrismRepository repository){
		this.name = name;
		this.repository = repository;
	}
	
	@Override
	public void run() {
	}
}
