package ca.ut.msrg.prism;

import java.io.IOException;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

/**
 * Storage of PrismRepository values in a JDBM hashtable, keyed by string. With real=false nothing
 * is opened, load returns null, and put, puts, update, remove and close return at once.
 */
public class JDBM implements IStorage {
	JDBMRecordManager recman;
	JDBMHashtable hashtable;
	boolean lightOperation = true;
	
	/**
	 * With real=true this opens the record manager and hashtable and prints the stored keys. An
	 * IOException is only printed, and recman and hashtable stay null: load then returns null,
	 * put, puts, update and remove return false, and close does nothing.
	 */
	public JDBM(boolean real) {
		lightOperation = !real;
		if (!real)
			return;
		try {
			// create or open the record manager
			recman = new JDBMRecordManager("fruits");

			// create / load a htable
			hashtable = recman.getHashtable("basket");

			System.out.print("Fruit basket contains: ");
			JDBMEnumeration e = hashtable.keys();
			while (e.hasMoreElements()) {
				// Every key in the table must be a String, or this cast throws.
				String fruit = (String) e.nextElement();
				System.out.print(" " + fruit);
			}
			System.out.println();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public PrismRepository load(String key) {
		PrismRepository repository = null;
		if (hashtable == null)
			return null;
		try {
			repository = (PrismRepository) hashtable.get(key);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Null is returned when nothing is open or the read throws.
		return repository;
	}

	public boolean put(String key) {
		if (lightOperation)
			return true;
		if (hashtable == null)
			return false;
		try {
			hashtable.put(key, new PrismRepository());
			return true;
		} catch (IOException ioe) {
			System.err.println(ioe.toString());
			return false;
		}
	}
	
	public boolean puts(String key, PrismRepository repository) {
		if (lightOperation)
			return true;
		if (hashtable == null)
			return false;
		try {
			hashtable.put(key, repository);
			return true;
		} catch (IOException ioe) {
			System.err.println(ioe.toString());
			return false;
		}
	}

	/**
	 * The old entry is removed before the new one is put. If put throws after that, the old entry
	 * is already gone and false is returned.
	 */
	public boolean update(String key, PrismRepository repository) {
		if (lightOperation)
			return true;
		if (hashtable == null)
			return false;
		try {
			// delete the old entry
			hashtable.remove(key);

			// add the new entry
			hashtable.put(key, repository);
			return true;
		} catch (IOException ioe) {
			System.err.println(ioe.toString());
			return false;
		}
	}
	
	/**
	 * Unlike update, this writes the hashtable back to the record manager after removing the
	 * entry.
	 */
	public boolean remove(String key) {
		if (lightOperation)
			return true;
		if (hashtable == null)
			return false;
		try {
			// delete the entry
			hashtable.remove(key);

			// save data in recman
			recman.update(hashtable.getRecid(), hashtable);
			return true;
		} catch (IOException ioe) {
			System.err.println(ioe.toString());
			return false;
		}
	}

	public void close() {
		if (lightOperation || hashtable == null)
			return;

		try {
			// The hashtable is disposed before its record manager is closed.
			hashtable.dispose();
			// close database
			recman.close();
		} catch (IOException ioe) {
			System.err.println(ioe.toString());
		}
	}

	public static void main(String[] args) {
		// This runs in light mode, so nothing is opened.
		new ca.ut.msrg.prism.JDBM(false);
	}
}
