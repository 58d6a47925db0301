/*
 * Holds a deduplicated collection of footprints and offers several views of it. collect adds a
 * footprint only if its hashString has not been seen. The type set on the set chooses which
 * element iterator getTypeIterator builds. getLocationSet groups the footprints by their enclosing
 * scope, sorts the groups, and records the number of groups.
 */
package prism.framework.footprint;

import java.io.OutputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.IFootprintSourceElementIterator;
import prism.framework.PrismMask;
import prism.framework.Util;
import prism.framework.index.SourceElement;

public class FootprintSet  implements Serializable {

	private OutputStream mOutput; 
	private String mTypename;		 
	private HashSet mFootprints = new HashSet();
	/**
	 * Holds the hash strings of every footprint collected so far; these strings decide what counts
	 * as a duplicate.
	 */
	private HashSet mKeys = new HashSet();	 
	private PrismMask mMask; 
	int numberOfUniqueTypes;
	
	
	/** the type of footprint*/
	public final static int TYPE = 1;
	public final static int CALLSITE = 2;
	public final static int LEX = 3;
	public final static int BRANCH = 4;	
	public final static int MIX = 4;
	/**
	 * Stays -1 after the no-argument constructor until setType is called; getTypeIterator throws
	 * for -1.
	 */
	private int type_ = -1;
	
	
	public FootprintSet() {
		
	}
	
	public FootprintSet(int type) {
		type_ = type;		
	}
	
	public int getType(){
		return type_;
	}
	
	public void setType(int type) {
		type_ = type;
	}
	
	/**
	 * set the name of this set
	 * @param name String
	 */
	public void setName(String name){
		mTypename = name;
	} 
	
	public void collect (FootprintSet set) {
		
		try {
			Iterator it = set.getIterator();
			while (it.hasNext()) {
				collect((PrismFootprint) it.next());
			}			
		} catch (Exception e) {
			e.printStackTrace();	
		}		
	}
	
	/**
	 * add a footprint to this set
	 * @param data PrismFootprint
	 */
	public void collect(PrismFootprint data){
		if (!mKeys.contains(data.hashString())) {			
			mKeys.add(data.hashString());
			mFootprints.add(data);
		}
	}
	
	public String name(){
		return mTypename;
	} 

	public Iterator getIterator() {
		return mFootprints.iterator();
	}
	
	public IFootprintSourceElementIterator getTypeIterator() {
		// Only TYPE and CALLSITE have iterators, and both use the current world as their name
		// space.
		switch(type_) {
		case TYPE:
			return new TypeSourceElementIterator(Prism.getInstance().getCurrentWorld(), this);			
		case CALLSITE:
			return new CallSourceElementIterator(Prism.getInstance().getCurrentWorld(), this);
		default:
			throw new PrismException("Unable to handle footprint set type " + type_);
		}
	}
	
	public PrismFootprint[] getFootprints() {
		PrismFootprint[] locations = new PrismFootprint[mFootprints.size()];
		mFootprints.toArray(locations);
		return locations;
	}
	
		public LightFootprint[] getLightFootprints() {
			LightFootprint[] locations = new LightFootprint[mFootprints.size()];
			int count = 0; 
			for (Iterator i = mFootprints.iterator(); i.hasNext();)
				locations[count++] = new LightFootprint((AbsLocation)i.next());
			return locations;
		}
		
		public LocationSet[] getLocationSet() {			
			Collator myCollator = Collator.getInstance();
			Hashtable table = new Hashtable();
			for (Iterator it = mFootprints.iterator(); it.hasNext();) {
				PrismFootprint temp = (PrismFootprint) it.next();
				// A single footprint without a scope, or one whose footprint is a string, makes
				// the whole call return null and leaves numberOfUniqueTypes unchanged.
				if (temp.getScope() == null || temp.getFootprint() instanceof String)
					return null;
				String key = "";  			
						// The grouping key is the full name of the footprint element's scope at
						// level 2, as given by Util.getScopeAtLevel.
						key = Util.getScopeAtLevel((SourceElement)temp.getFootprint(), 2).fullName();
				if (key == null) {
					continue;					
				}
				if (table.get(key) == null) {
					ArrayList al = new ArrayList();
					al.add(temp);
					table.put(key, al);
				} else {					
					ArrayList al = (ArrayList)table.get(key);
					al.add(temp);
				}
			}
			
			Vector v = new Vector();
			Enumeration e = table.keys();
			while(e.hasMoreElements()) {
				v.add((String)e.nextElement());
			}
			numberOfUniqueTypes = table.size();
			// Keys are sorted with the default locale's collator, and the returned groups follow
			// that order.
			Collections.sort(v, myCollator);
			LocationSet[] sets = new LocationSet[table.size()];			
			for (int i=0; i<table.size(); i++) {
				String key = (String) v.elementAt(i);
				sets[i] = new LocationSet(key, (ArrayList)table.get(key));
			}
			return sets;
		}		
		public int numberOfUniqueTypes(){
			// The grouping is recomputed only for its side effect on the count.
			getLocationSet();
			return numberOfUniqueTypes;
		}
		
	public int size() {
		return mFootprints.size();
	}

	/**
	 * The hash string stays in mKeys, so collect still ignores an equal footprint until clear is
	 * called.
	 */
	public void remove(PrismFootprint fp){
		mFootprints.remove(fp);
	}
	
	public void clear(){
		
		mFootprints.clear();
		mKeys.clear();		
	}

	// one footprint a line, as the consoles print a set that stands in a batch's result
	public String toString(){
		StringBuffer s = new StringBuffer();
		for (Iterator i = getIterator(); i.hasNext();)
			s.append(i.next()).append(i.hasNext()? "\n" : "");
		return s.toString();
	}
}
