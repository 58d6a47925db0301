/*
 * Keeps PrismRepository objects in a Hashtable keyed by name, backed by Java-serialized files
 * named "<name>.settings" in the "workingdir" preference directory. load reads a file only on the
 * first request for a name and caches the result. put, puts, update and remove change only the
 * table. close writes each cached entry back to its file, so changes reach disk only through
 * close.
 */
package ca.ut.msrg.prism;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class FileDB
implements IStorage{

	private Hashtable mDB;
	
	public FileDB(){
		
		mDB = new Hashtable();
	}
	
	public PrismRepository load(String name) {
		
		if (mDB.get(name)==null){		
			
			try {
				String workingdir = PrismPlugin.getDefault().getPreferenceStore().getString("workingdir");
				File file = new File(workingdir + File.separator + name + ".settings");
				// A missing file returns null without caching anything, so a later load checks the
				// disk again.
				if (!file.exists()){
					return null;
				}
				
				ObjectInputStream ois = 
					new ObjectInputStream(new FileInputStream(workingdir + File.separator + name + ".settings"));
				
				PrismRepository st = (PrismRepository) ois.readObject();
				mDB.put(name, st);
				return st;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}else
			return (PrismRepository) mDB.get(name);
	}

	public boolean put(String name) {

		mDB.put(name, new PrismRepository());
		
		return true;
	}
	
	public boolean puts(String name,PrismRepository repository){
		
		// The repository is stored either way; false only means it replaced an existing entry.
		if (mDB.put(name, repository)!=null){
			return false;
		}
		return true;
	}

	public boolean update(String name, PrismRepository st) {
		
		mDB.put(name, st);
		return true;		
	}

	public boolean remove(String name) {
		
		mDB.remove(name);
		return true;
	}

	public void close() {
		
		Set keys = mDB.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()){
			String key = (String)it.next();
			try {
				
				String file = PrismPlugin.getDefault().getPreferenceStore().getString("workingdir");
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file + File.separator + key + ".settings"));
				oos.writeObject(mDB.get(key));
				oos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}	

}
