/*
 * Holds a directed usage graph between type or member names. put normalizes both names, drops
 * primitive, self, ignored and same-level pairs, and records the edge in t. t maps each Concept to
 * a set of Usage counts when biased_ is set, or to a set of plain Concepts otherwise. remove does
 * not delete a concept: it clears the effective flag, which hides the concept from keys and get,
 * and refresh or enable set the flag again. A separate group table maps each group name to ids of
 * its members, so groupFilter can translate a name into its groups.
 */
package pam;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import prism.framework.NumericalNameTable;
import prism.framework.PrismTask;

public class ConceptHash implements Serializable{

	/**
	 * Must stay fixed once edges exist, because get and getUsage cast set elements according to
	 * its current value.
	 */
	boolean biased_ = true;
	transient int qualification_ = 2;

	int granularity_ = 2;//level of classes
	public HashSet globalignore_ = new HashSet();
	public PrismTask inquery;
	public PrismTask outquery;
	public HashSet nativeset = new HashSet();//type names
	public transient boolean ignorejava = false;
	public transient boolean ignorebinary = false;

	private NumericalNameTable table_ = new NumericalNameTable();
	private Hashtable concepts_ = new Hashtable();
	/**
	 * The groups are serialized with the concepts: a transient field would be null after
	 * deserialization, because field initializers do not run then.
	 */
	private NumericalNameTable groupids_=new NumericalNameTable();
	private Hashtable groups_ = new Hashtable();
	class Usage implements Serializable{
		Concept c_;
		int cnt_;
		public Usage(Concept c, int count){
			c_ = c;
			cnt_ = count;
		}
	}

	/**Adds the given names to the global ignore set and disables them.
	 */
	public void setGlobalIgnore(Collection e) {
		globalignore_.addAll(e);
		// This disables names that are already present, and put also rejects these names for all
		// later edges.
		remove(e);
	}

	public void remove(Collection c) {
		for (Iterator it = c.iterator(); it.hasNext();) {
			String elem = it.next().toString();
			remove(elem);
		}
	}


	public void enable(String key) {
		Object o=concepts_.get(key);
		if(o==null)
			throw new RuntimeException("Serious error: element "+key+" cannot be found.");
		Concept c=(Concept)o;
		c.effective=true;
	}

	/**Reassign effectives up to c
	 */
	public void select(Collection c) {
		refresh();
		selectRange(c);
	}
	
	public void selectRange(Collection c) {
		// A null range leaves all flags as they are.
		if(c==null) return;
		// Re-enabling first makes each selection start over instead of narrowing the last one;
		// afterwards only keys whose extracted type is in c stay effective.
		refresh();
		String[] keys=keys();
		for(int i=0;i<keys.length;i++){
			if(!c.contains
					(MiningUtil.extractType(keys[i])))
				remove(keys[i]);
		}
	}
	
	public void initGroup(String name, String member){
		Object o=groups_.get(name);
		if(o==null){
			o=new HashSet();
			groups_.put(name,o);
		}
		HashSet members=(HashSet)o;
		// All groups share one id table, so a name in two groups has the same id in both.
		groupids_.put(member);
		members.add(new Integer(groupids_.getNumber(member)));
		nativeset.add(name);
	}
	
	public void compact(){
		groupids_.clear();
		groups_.clear();
	}
	
	public String[] groupFilter(String name){
		if(name.indexOf("(")>0||name.indexOf(" ")>0)
			name=MiningUtil.extractType(name);
		Enumeration e=groups_.keys();
		Vector v=new Vector();
		
		while(e.hasMoreElements()){
			String key=e.nextElement().toString();
			HashSet t=(HashSet)groups_.get(key);
			if(t.contains(new Integer(groupids_.getNumber(name))))
				v.add(key);
		}
		if(v.size()==0)//no group: the name stands for itself
			v.add(name);
		String[] names=new String[v.size()];
		v.copyInto(names);
		return names;
	}
	
	public void clear() {
		concepts_.clear();
		t.clear();
		table_.clear();
	}
	public void put(String key, String value, int freq) {
		Concept from = null;
		Concept to = null;
		// Both names are rewritten before any check, so "a.B[]" and "a.B" end up as one concept.
		if(key==null||value==null)
			throw new RuntimeException("Key is null");
		if(key.indexOf("[")>0&&key.indexOf("(")<0)//treat array its base types
			key=key.substring(0,key.indexOf("["));
		if(value.indexOf("[")>0&&value.indexOf("(")<0)//treat array its base types
			value=value.substring(0,value.indexOf("["));
		if(key.indexOf("$")>0)//inner class names
			key=MiningUtil.getInnerName(key);
		if(value.indexOf("$")>0)//inner class names
			value=MiningUtil.getInnerName(value);
		if (MiningUtil.isPremitive(key) || MiningUtil.isPremitive(value))
			return;
			if (key.equals(value))
				return;
			if (globalignore_.contains(key) || globalignore_.contains(value))
				return;
		put_i(key,value,freq);
	}
	private void put_i(String key, String value, int freq) {
		// When granularity_ is nonzero, pairs that MiningUtil.sameLevel judges alike at
		// qualification_ are dropped before any concept is created.
		if(granularity_!=0)
			if(MiningUtil.sameLevel(key, value, qualification_)) return;
		Concept from = concepts_.get(key) == null ?
				new Concept(key, table_, concepts_)
				: (Concept) concepts_.get(key);
				Concept to = concepts_.get(value) == null ?
						new Concept(value, table_, concepts_)
						: (Concept) concepts_.get(value);
						// Both ends get an entry, so a concept that is only ever used still
						// appears in keys.
						if (t.get(from) == null) {
							t.put(from, new HashSet());
						}
						if (t.get(to) == null) {
							t.put(to, new HashSet());
						}
						HashSet set = (HashSet) t.get(from);
						// Repeated edges add up: putting the same pair with freq 2 and then with
						// freq 3 leaves one Usage with count 5.
						if (biased_) {
							//if the sub map contains "to" already, merge,otherwise add
							boolean found = false;
							for (Iterator it = set.iterator(); it.hasNext();) {
								Usage u = (Usage) it.next();
								if (u.c_.equals(to)) {
									u.cnt_+=freq;
									found = true;
								}
							}
							if (!found)
								set.add(new Usage(to, freq));
						} else {
							set.add(to);
						}
	}

	private Hashtable t = new Hashtable();

	public String[] keys() {
		Enumeration en = t.keys();
		Vector v = new Vector();
		for (int i = 0; en.hasMoreElements(); i++) {
			Concept c = (Concept) en.nextElement();
			if (c.effective)
				v.add(c.toString());
		}
		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}


	public String[] get(String key) {
		Object o = concepts_.get(key);
		// An unknown name gives null, while a known name whose targets are all hidden gives an
		// empty array.
		if (o == null)
			return null;
		o = t.get(o);
		if (o == null)
			return null;
		HashSet s = (HashSet) o;
		Vector v = new Vector();
		for (Iterator it = s.iterator(); it.hasNext();) {
			Concept c = null;
			if (!biased_)
				c = (Concept) it.next();
			else
				c = ((Usage) it.next()).c_;
			if (c.effective)
				v.add(c.toString());
		}
		String[] r = new String[v.size()];
		v.copyInto(r);

		return r;
	}
	public int getUsage(String key, String value) {
		Object o = concepts_.get(key);
		if (o != null)
			o = t.get(o);
		if (o == null)
			return 0;
		else{
			// Unbiased sets keep no counts, so any known key gives 1 whatever the value is.
			if(!biased_)
				return 1;
			HashSet s = (HashSet) o;
			for (Iterator it = s.iterator(); it.hasNext();) {
				Usage u = (Usage) it.next();
				if (u.c_.toString().equals(value))
					return u.cnt_;
			}
			return 0;
		}
	}


	public void remove(String key) {
		Object o = concepts_.get(key);
		if (o == null)
			return;
		Concept c=(Concept)o;
		c.effective=false;
	}
	public void refresh(){
		Concept[] keys=new Concept[t.keySet().size()];
		t.keySet().toArray(keys);
		for(int i=0;i<keys.length;i++){
			Concept c=keys[i];
			// Globally ignored concepts and tagged concepts keep their current flag; every other
			// concept is made effective again.
			if(globalignore_.contains(c.toString()))
				continue;
			if(c.tag()==null)
				c.effective=true;
		}	
	}
	/**
	 * Tells whether a name is to be left out: primitives, filtered names,
	 * non-native types when ignorebinary is set and java names when ignorejava is set.
	 */
	public boolean ignore(String key) {
		if(MiningUtil.isPremitive(key))
			return true;
		if(MiningUtil.filteredOut(key))
			return true;    
		// With ignorebinary set, a signature is reduced to its type so that it can be matched
		// against nativeset, which initGroup fills with group names.
		if(ignorebinary)
			if(key.indexOf("(")>0)
				key=MiningUtil.extractType(key);
		if((ignorebinary?
				!nativeset.contains(key):false) 
				||
				(ignorejava?
						key.startsWith("java"):false))			
			return true;
		return false;
	}

}
