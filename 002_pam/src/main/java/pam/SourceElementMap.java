/*
 * Keeps two maps from a source element to the set of elements recorded for it: one filled by
 * putCall and one by putType. Each kind has matching count, key and value lookups, which share
 * getCount, getValues and store. release empties both maps.
 */
package pam;

import java.util.HashSet;
import java.util.Hashtable;

import prism.framework.index.SourceElement;

public class SourceElementMap 
{
	private Hashtable<SourceElement, HashSet<SourceElement>> usage = new Hashtable<SourceElement, HashSet<SourceElement>>();
	private Hashtable<SourceElement, HashSet<SourceElement>> type = new Hashtable<SourceElement, HashSet<SourceElement>>();
	
	public int getUsageCount(SourceElement key, SourceElement value)
	{
		return getCount(key, value, usage);
	}
	
	public int getTypeCount(SourceElement key, SourceElement value)
	{
		return getCount(key, value, type);
	}
	
	/**
	 * The key must already have an entry; a missing key gives a null set. The values are held in a
	 * set, so the result is only ever 0 or 1.
	 */
	public int getCount(SourceElement key, SourceElement value,Hashtable<SourceElement,HashSet<SourceElement>> table)
	{
		int cnt = 0;
		HashSet<SourceElement> usages = table.get(key);
		for(SourceElement e : usages)
		{
			if(e.equals(value))
				cnt++;
		}
		return cnt;
	}
	
	public SourceElement[] getCallMapKeys()
	{
		SourceElement[] es = new SourceElement[usage.keySet().size()];
		return usage.keySet().toArray(es); 
	}
	
	public SourceElement[] getCallMapValues(String key)
	{
		return getValues(key, usage);
	}
	
	public SourceElement[] getTypeMapKeys()
	{
		SourceElement[] es = new SourceElement[type.keySet().size()];
		return type.keySet().toArray(es); 
	}
	
	public SourceElement[] getTypeMapValues(String key)
	{
		return getValues(key, type);
	}
	
	/**
	 * The elements stored under every key with the given full name.
	 */
	private SourceElement[] getValues(String key, Hashtable<SourceElement,HashSet<SourceElement>> table)
	{
		// Scans every key rather than hashing, because lookup is by full name and several keys may
		// share one name; their value sets are merged, so duplicates collapse.
		HashSet<SourceElement> es = new HashSet<SourceElement>();
		for(SourceElement e : table.keySet())
			if(e.fullName().equals(key))
				es.addAll(table.get(e));
		return es.toArray(new SourceElement[es.size()]); 
	}
	
	public String[] getUniqueCallMapValues(SourceElement key)
	{
		HashSet<String> set = new HashSet<String>();
		// Collapses elements with equal full names into one string; the key must have been stored.
		for(SourceElement e : usage.get(key))
		{
			set.add(e.fullName());
		}
		return set.toArray(new String[set.size()]);
	}
	
	public void putCall(SourceElement key, SourceElement value)
	{
		store(key, value, usage);
	}
	
	public void store(SourceElement key, SourceElement value, Hashtable<SourceElement,HashSet<SourceElement>> table)
	{
		// Creates the set on first use and puts it back each time, so later values for the same
		// key join the existing set.
		HashSet<SourceElement> set = table.get(key);
		if(set == null)
			set = new HashSet<SourceElement>();
		table.put(key, set);
		set.add(value);		
	}
	
	public void putType(SourceElement key, SourceElement value)
	{
		store(key, value, type);
	}
	
	
	public void release()
	{
		usage.clear();
		type.clear();
	}
}
