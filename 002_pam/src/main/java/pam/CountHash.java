/*
 * Keeps a Double count per key in counthash, which put either increments or sets directly. sort
 * copies the keys into a TreeSet ordered by count and fills rank with each count divided by the
 * first key's count. rankSort writes competition ranks instead, so rank may hold Doubles or
 * Integers, and getRank handles both. The sorted view is stale until sort runs again after puts.
 * remove only drops a key from the view, while its count stays.
 */
package pam;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import prism.framework.Util;

/**
 * Counts per key plus a view sorted by ascending count, built by sort(). Ranks are relative to
 * the top count.
 */
public class CountHash{
	private Hashtable counthash=new Hashtable();
	private Hashtable rank=new Hashtable();
	private TreeSet sortedset;
	
	public int size() {
		if (sortedset==null)//not initialized
			return 0;
		else			
		return sortedset.size();
	}
	public Object clone(){
		CountHash c=new CountHash();
		c.counthash=(Hashtable)counthash.clone();
		// Cloning needs sort to have run, since the sorted set is copied.
		c.sortedset=(TreeSet)sortedset.clone();
		c.rank=(Hashtable)rank.clone();
		return c;
	}
	public void put(Object key) {		
		Object o=counthash.get(key);
		if(o==null){
			// The first put records 1, so n puts of a key give n.
			counthash.put(key, new Double(1));
		}else{
			int i=((Double)counthash.get(key)).intValue();
			counthash.put(key, new Double(++i));
		}
	}
	public String[] getAllNames(){
		String n[]=new String[counthash.keySet().size()];
		counthash.keySet().toArray(n);
		// Requires sort() to have run. The array then follows ascending count order.
		sortedset.toArray(n);
		return n;
	}
	public void put(Object key, double count) {
		counthash.put(key, new Double(count));
	}
	public double get(Object key){
		if(counthash.get(key)==null)
			return 0;
		else
		return ((Double)counthash.get(key)).doubleValue();
	}

	public void clear() {
		counthash.clear();
		sortedset = null;

	}
	public double getRank(String type) {
		try{
			Object o=rank.get(type);
			if(o instanceof Integer){
				return ((Integer)rank.get(type)).intValue();
			}else{
				// A missing type reaches this cast with null; the resulting exception returns 0
				// after a message.
				return ((Double)rank.get(type)).doubleValue();
			}

		}catch(Exception e){
			System.err.println("Rank not available for "+type);
			return 0;
		}
	}

	public void remove(String type) {
		sortedset.remove(type);
	}

	
	public void sort(){
		sortedset=
			new TreeSet(
					new Comparator(){
						public int compare(Object one, Object two){
							if(one.equals(two))
								return 0;
							double left=((Double)counthash.get(one)).doubleValue();
							double right=((Double)counthash.get(two)).doubleValue();
							double diff=right-left;						
							// The lower count sorts first: with counts 5 and 2, the 2 comes
							// first. Equal counts sort by name.
							if(diff<0)
								return 1;
							else if(diff>0)
								return -1;					
							return one.toString().compareTo(two.toString());
						}
						public boolean equals(Object o) {
							return false;
						}});
		sortedset.addAll(counthash.keySet());
		normalize();
	}
	
	private void normalize(){
			Iterator it=sortedset.iterator();
			String previous=null;
			// The first and smallest count is the base, so counts 2, 5 and 6 get ranks 1, 2.5 and
			// 3.
			double base=0f;
			while(it.hasNext()){
				String name=it.next().toString();
				if(previous==null){
					rank.put(name, new Double(1));
					base=get(name);
					previous=name;
					continue;
				}
				rank.put(name, new Double(get(name)/base));
			}
		}
	void rankSort(){
		int i=1;
		int delta=1;
		String previous=null;
			// Sorts on demand when no sorted view exists yet.
			if(sortedset==null)
				sort();
			Iterator it=sortedset.iterator();
			while(it.hasNext()){
				String name=it.next().toString();
				if(previous==null){
					rank.put(name, new Integer(i));
				}else{
					// Equal counts share the previous rank and delta counts them, so the next
					// larger count skips past them: counts 1, 1, 2, 3 get ranks 1, 1, 3, 4, while
					// 1, 2, 3 get 1, 2, 3.
					if(get(name)!=get(previous))
					{

						if(delta!=0)
							i+=delta;						
						rank.put(name, new Integer(i++));
						delta=0;
					}
					else{
						rank.put(name, rank.get(previous));
						delta++;
					}
				}
				
				previous=name;
			}	
	}

	public void print(){
		if(sortedset!=null){
			Iterator i=sortedset.iterator();
			while(i.hasNext()){
				Object c=i.next();
				Util.log(c+" "+counthash.get(c));
			}		
		}
	}
	
	/**
	 * The first element has the lowest count; if sort has not run yet, the exception is printed
	 * and null is returned.
	 */
	public Object getTop() {
		try{
			return sortedset.first();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public Object getBottom() {
		return sortedset.last();
	}
	public Object[] getAllObjects(){
		return sortedset.toArray();
	}

	public boolean contains(Object o) {
		return counthash.containsKey(o);
	}
}
