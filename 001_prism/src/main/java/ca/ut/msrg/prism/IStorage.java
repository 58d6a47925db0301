package ca.ut.msrg.prism;

/**
 * Keyed store of PrismRepository objects. FileDB writes entries to files on close; NullDB keeps
 * them in memory only.
 */
public interface IStorage {

	/**
	 * Gets the prism repository based on the name
	 * @param name - name/id of the prism repository
	 * @return the PrismRepository
	 */
	public PrismRepository load(String name);
	
	/**
	 * Puts an entry
	 * @param name - the name/id of the entry
	 * @return Boolean - true for success and false otherwise
	 */
	public boolean put(String name);
	
	/**
	 * Puts a PrismRepository entry
	 * @param name - the name/id of the entry
	 * @param st - the PrismRepository
	 * @return boolean - true for success and false otherwise (entry exists)
	 */
	public boolean puts(String name, PrismRepository st);
	
	/**
	 * Updates an entry
	 * @param name - the name/id of the entry
	 * @param st - the PrismRepository
	 * @return boolean - true for success and false otherwise
	 */
	public boolean update(String name, PrismRepository st);
	
	/**
	 * Removes an entry
	 * @param name - the name/id of the entry
	 * @return boolean - true for success and false otherwise
	 */
	public boolean remove(String name);
		
	/**
	 * Closes the storage
	 */
	public void close();
	
}
