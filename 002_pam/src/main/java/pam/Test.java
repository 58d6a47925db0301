/*
 * Loads reference map files and prints "failed : key" for each key whose computed result differs
 * from them. Each file is read as blocks separated by blank lines: the first line of a block is
 * the key and the rest are its values. testMap compares CallMap's keys and values against these
 * blocks. testMatrix builds a call matrix through GoogleRanking over the repository given in args
 * and compares each row with the merged reference counts and names. initMap must fill both tables
 * before either test reads them.
 */
package pam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import pql.IPQL;
import pql.PQL;

import prism.framework.NumericalNameTable;

public class Test
{
	private ICallMap callmap_ = new CallMap();
	
	private Hashtable typemapfile = new Hashtable();
	private Hashtable callmapfile = new Hashtable();
	
	public static void main(String[] args)
	{
		Test t = new Test();
		// Load both files first: testMap and testMatrix read typemapfile and callmapfile.
		t.initMap("teletypemap.txt",true);
		t.initMap("telecallmap.txt",false);
		t.testMap(true);
		t.testMap(false);
		//test matrix	
		t.testMatrix(args);
	}
	
	public void testMatrix(String[] location)
	{
		IPQL pql1 = new PQL();
		pql1.init(location);
		GoogleRanking rank = new GoogleRanking();
		rank.mypql_ = pql1;
		rank.repolocation = location[0];
		rank.config_ = new MiningConfig();
		Miner.getInstance().setConfig(rank.config_);
		rank.relation_.biased_ = true;
		rank.init();
		double[][] callmatrix = rank.computeDoubleCallMap(false);
		//compare with the map files
		int refcount = 0;
		HashSet refset = new HashSet();
		int targetcount = 0;
		HashSet target = new HashSet();
		NumericalNameTable table = rank.getNames();
		for(int i = 0; i < callmatrix.length; i++)
		{			
			target = new HashSet();
			String key = table.getName(i);
			//refset contains unique set of referenced names
			refset = new HashSet();
			refcount = 0;
			
			// The reference count and distinct names for this key, merged from both files.
			Vector v = get(key);
			refcount = (Integer)v.get(0);
			refset = (HashSet)v.get(1);
			
			//count all called names
			targetcount = 0;
			// Row i is summed as a count, and its nonzero columns give the distinct called names.
			for(int j = 0; j < callmatrix.length; j++)
			{
				if(callmatrix[i][j] != 0)
				{					
					targetcount += callmatrix[i][j];
					target.add(table.getName(j));
				}
			}			
			//count should be same
			assertTrue(target.size() == refset.size(), key);
			
			assertTrue(refcount == targetcount, key);
			
			// Each reference name found in target is removed from both sides. For example, refset
			// {A,B} and target {A,B} end with count 0 and an empty target; an extra target name C
			// would be left behind.
			int count = refset.size();
			Iterator it = refset.iterator();
			while(it.hasNext())
			{
				Object o = it.next();
				if( target.contains(o) )
				{
					count--;
					target.remove(o);
				}
			}
			
			assertTrue(count == 0, key);
			assertTrue(target.size() == 0, key);
			
		}		
	}
	
	/**
	 * Only prints; a failed check never stops the run.
	 */
	public void assertTrue(boolean cond, String msg)
	{
		if(!cond)
			System.out.println("failed : "+msg);;
	}
	
	
	public void testMap(boolean type)
	{
		String[] values;
		Hashtable stored = new Hashtable();
		
		String[] keys;
		if(!type)
			keys = callmap_.getCallMapKeys();
		else
			keys = callmap_.getTypeMapKeys();
		for(int i = 0; i < keys.length; i++)
		{
			//now compare each values, to ensure there are same elements in the storage
			if(type)
				values = callmap_.getTypeMapValues(keys[i]);
			else
				values = callmap_.getCallMapValues(keys[i]);
			HashSet reference ;
			if(!type)
				reference = (HashSet)callmapfile.get(keys[i]);
			else
				reference = (HashSet)typemapfile.get(keys[i]);
			// Every key returned by callmap_ must have a block in the file. Reference entries keep
			// only the text before ":".
			String[] refvals = new String[reference.size()];
			reference.toArray(refvals);
			HashSet refset = new HashSet();
			for(int n = 0; n < refvals.length; n++)
				refset.add(refvals[n].split(":")[0]);
			assertTrue(refset.size() == values.length, keys[i]);
			int cnt1, cnt2, counted;
			cnt1 = cnt2 = counted = 0;
			// Each matched value is removed from refset, so an empty refset at the end means every
			// reference value was returned.
			for(; cnt1 < values.length; cnt1++)
			{
				{
					if(refset.contains(values[cnt1])) 
					{
						cnt2++;
						refset.remove(values[cnt1]);
					}
				}
			}
			assertTrue(cnt1 == values.length, keys[i]);
			//cnt2 counts for the # of matched call sites
			assertTrue(refset.size() == 0, keys[i]);
		}
		
	}
	
	public Vector get(String s)
	{
		// Each helper call builds a new result, so adding typemap names to the callmap set changes
		// no stored data.
		int c = (Integer)get(s, callmapfile).get(0);
		HashSet set = (HashSet)get(s, callmapfile).get(1);
		c += (Integer)get(s, typemapfile).get(0);
		set.addAll((HashSet)get(s, typemapfile).get(1));
		Vector v = new Vector();
		v.add(new Integer(c));
		v.add(set);
		return v;
	}
	
	/**
	 * Find called items in the types
	 * @param map
	 * @return the count of called items and the set of their unique names
	 */
	private Vector get(String s, Hashtable map)
	{
		// Matches file keys by comparing the result of extractType and then getInnerName with s.
		// The same steps are applied to the text before ":" in each entry. Primitive names and
		// references back to s itself are neither counted nor collected.
		Enumeration e = map.keys();
		int count = 0;
		HashSet names = new HashSet();
		while(e.hasMoreElements())
		{
			String type = e.nextElement().toString();
			
			if(MiningUtil.getInnerName(MiningUtil.extractType(type)).equals(s))
			{
				HashSet set = (HashSet)map.get(type);
			
				Iterator it = set.iterator();
				while(it.hasNext())
				{
					String name = MiningUtil.getInnerName(MiningUtil.extractType(it.next().toString().split(":")[0]));
					if(MiningUtil.isPremitive(name))
						continue;
					if(name.equals(s))
						continue;
					count++;
					names.add(name);
				}
			}
		}
		Vector v = new Vector();
		v.add(new Integer(count));
		v.add(names);
		return v;
	}
	
	public void initMap(String typemap, boolean type)
	{		
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(typemap))));
			String line = null;
			Vector window = new Vector();
			do
			{
				// The loop runs once more after readLine returns null, which flushes the last
				// block. A repeated key replaces the earlier block. On IOException the maps keep
				// whatever was read.
				line = reader.readLine();
				if(line == null || line.trim().length() == 0)
				{		
					if(window.size() != 0)
					{
						HashSet set = new HashSet();
						for(int i = 1; i < window.size(); i++)
						{
							set.add(window.get(i));
						}							
						if(type)
							typemapfile.put(window.get(0).toString(), set);
						else
							callmapfile.put(window.get(0).toString(), set);
						window.clear();
					}										
				}else
				{
					window.add(line.trim());
				}
			}while(line != null);
		}catch(IOException e)
		{
			e.printStackTrace();
		}	
	}
}
