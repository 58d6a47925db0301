package prism.framework;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * numbers names 0, 1, 2, ... in the order they are put
 */
public class NumericalNameTable implements Serializable {

	private Hashtable numbers_ = new Hashtable();

	private Vector names_ = new Vector();

	/**
	 * a name put again keeps its number
	 */
	public void put(String name) {
		if (numbers_.get(name) != null)
			return;
		numbers_.put(name, new Integer(names_.size()));
		names_.add(name);
	}

	/**
	 * @return the number of the name, -1 if it was never put
	 */
	public int getNumber(String name) {
		Integer n = (Integer)numbers_.get(name);
		return n == null ? -1 : n.intValue();
	}

	public String getName(int number) {
		return (String)names_.get(number);
	}

	public String[] getAllNames() {
		String[] names = new String[names_.size()];
		names_.copyInto(names);
		return names;
	}

	public int size() {
		return names_.size();
	}

	public void clear() {
		numbers_.clear();
		names_.clear();
	}
}
