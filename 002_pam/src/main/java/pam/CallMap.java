/*
 * Records call, parent and type relations between names as key-to-set maps in Hashtables, plus a
 * count for each caller/callee pair. putCall keeps only the callee text before the first colon,
 * then stores it and counts the pair in callpos_ under a CallKey. The getters turn a key's set
 * into an array and give an empty array for a missing key, except getParents, which gives null.
 * release clears the call, count and type maps but leaves parentmap_ as it is.
 */
package pam;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;

public class CallMap implements Serializable,ICallMap{

	public Hashtable callmap_;
	public Hashtable callpos_;
	public Hashtable typemap_;
	public Hashtable<String,HashSet<String>> parentmap_;
	public int granularity_;

	public CallMap() {
		super();
		callmap_ = new Hashtable();
		callpos_ = new Hashtable();
		typemap_ = new Hashtable();
		parentmap_ = new Hashtable<String,HashSet<String>>();
	}

	class CallKey implements Serializable{
		String caller_;
		String callee_;
		public CallKey(String caller, String callee){
			caller_=caller;
			callee_=callee;
		}
		/**
		 * Hashes the decimal text of both hash codes joined together, so caller hash 12 and callee
		 * hash 3 hash the string "123"; equal pairs always give equal hashes, as equals requires.
		 */
		public int hashCode() {
			return new StringBuilder().append(caller_.hashCode())
					.append(callee_.hashCode()).toString().hashCode();
		}
		public boolean equals(Object o){
			if(!(o instanceof CallKey))
				return false;
			CallKey key=(CallKey)o;
			return (caller_.equals(key.caller_))&&(callee_.equals(key.callee_));
		}
	}

	public void release() {
		callmap_.clear();
		callpos_.clear();
		typemap_.clear();
	}

	public void putCall(String key, String value) {
		value=value.split(":")[0];
		put(key, value, callmap_);
		CallKey ckey=new CallKey(key,value);
		Object o=callpos_.get(ckey);
		// The first call of a pair stores 1 and each later call adds 1, so three calls give 3.
		if(o==null)
			o=new Integer(1);
		else
			o=new Integer(((Integer)o).intValue()+1);
		callpos_.put(ckey,o);
	}

	public void putParent(String key, String value) {
		put(key, value, parentmap_);
	}

	public HashSet<String> getParents(String key) {
		if(parentmap_.keySet().contains(key))
			return parentmap_.get(key);
		else
			return null;
	}

	public int getCallCount(String key,String value){
		CallKey ckey=new CallKey(key,value);
		Object o=callpos_.get(ckey);
		// A pair that was never recorded has no entry; the resulting exception is printed and 0 is
		// returned.
		try{
			return ((Integer)o).intValue();
		}catch(NullPointerException e){
			e.printStackTrace();
			return 0;
		}
	}

	public void putType(String key, String value) {
		if(key.indexOf("[")>0)//treat array its base types
			key=key.substring(0,key.indexOf("["));
		if(value.indexOf("[")>0)//treat array its base types
			value=value.substring(0,value.indexOf("["));
		if(MiningUtil.isPremitive(key)||MiningUtil.isPremitive(value))
			return;
		put(key, value, typemap_);
	}

	private void put(String key, String value, Hashtable map) {
		Object o = map.get(key);
		if (o == null) {
			o = new HashSet();
			map.put(key, o);
		}

		HashSet set = (HashSet) o;
		set.add(value);

	}

	public String[] getCallMapKeys() {
		return getKeys(callmap_);
	}

	public String[] getTypeMapKeys() {
		return getKeys(typemap_);
	}

	private String[] getKeys(Hashtable map) {
		String[] keys = new String[map.size()];
		map.keySet().toArray(keys);
		return keys;
	}

	public String[] getUniqueCallMapValues(String key) {
		return getValues(key, callmap_);
	}

	/**
	 * Returns the same values as getUniqueCallMapValues, since each set holds a callee only once.
	 */
	public String[] getCallMapValues(String key) {
		return getValues(key, callmap_);
	}

	public String[] getTypeMapValues(String key) {
		return getValues(key,typemap_);
	}


	private String[] getValues(String key,Hashtable map) {
		HashSet set = (HashSet)map.get(key);
		if(set==null)
			return new String[0];
		String names[]=new String[set.size()];
		set.toArray(names);
		return names;
	}
}
