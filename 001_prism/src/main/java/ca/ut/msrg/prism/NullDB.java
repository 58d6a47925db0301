package ca.ut.msrg.prism;

import java.util.Hashtable;

/**
 * Storage that only keeps entries in memory. close writes nothing, and remove keeps the entry, so
 * load still returns it.
 */
public class NullDB 
implements IStorage{
	
	// indicate if we need to do heavy weight operation such as
	// persist PrismRepository
	// false: persistent
	// true: in-memory
	boolean lightOperation=true;
	
	Hashtable db;

	public NullDB(boolean real) {
		
		db=new Hashtable();
		// The field is the negation of the constructor flag.
		lightOperation=!real;
		
		if(real){
		}
	}

	public PrismRepository load(String name) {
		
		return (db.get(name)==null)?null:(PrismRepository)db.get(name);
	}

	public boolean put(String name) {
		db.put(name, new PrismRepository());
		return true;
	}

	public boolean puts(String name, PrismRepository st) {
		db.put(name, st);
		return true;
	}
	
	public boolean update(String name, PrismRepository st) {
		db.put(name, st);
		return true;
	}
		
	public boolean remove(String name) {
		return true;
	}
	
	public static void main(String[] args) {
		new NullDB(false);
	}	
	
	public void close(){
	}
}
