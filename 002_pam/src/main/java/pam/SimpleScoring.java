package pam;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import pql.IPQL;

import prism.framework.NumericalNameTable;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;

/**
 * Simple rank computation over a call matrix.
 * Each vertex starts with a score, and the score of a vertex is repeatedly
 * replaced by the sum of the scores of the vertices it links to.
 * <p>
 * Also partitions the types of the call matrix into disconnected islands.
 */
public class SimpleScoring
{
	private double damping = 0.85d;
	public NumericalNameTable table_ = new NumericalNameTable();
	public CountHash ch_ = new CountHash();
	public short[][] callmatrix;
	public boolean methodlevel_ = false;
	private boolean fanin_ = false ;
	private boolean ignorejava_ = true;
	private boolean ignorecorba_ = true;
	public HashSet tagged_;
	public IPQL pql_;
	//selects the package-based island search in findIslands
	public boolean loose = false;
	public HashSet nativetypes;
	
	/**
	 * Returns the comma-separated text between the first "(" and the first ")". For example,
	 * "m(int,String)" gives {"int", "String"}. Returns null when there is no "(" after the first
	 * character, or when the brackets hold only blanks.
	 */
	private String[] extractVars(String callee)
	{
		if(callee.indexOf("(")> 0)
		{
			callee = callee.substring(callee.indexOf("(")+1, callee.indexOf(")"));
			if(callee.trim().length() > 0)
			{
				return callee.split(",");
			}
		}
		return null;
	}
	
	/**
	 * Computes the sum of each column of the call matrix; columns summing
	 * to zero are left unchanged.
	 */
	public void amend()
	{
		double colsum = 0d;
		for(int i = 0; i < callmatrix.length; i++)
		{
			colsum = 0;
			for(int j = 0; j < callmatrix.length; j++)
				colsum += callmatrix[j][i];
			if( colsum == 0)
				for(int j = 0; j < callmatrix.length; j++);
					
		}
	}
	
	/**
	 * Each round sets inter[j] to the sum over k of initial[k] * callmatrix[j][k], so a row's
	 * score grows with the scores of the columns it has entries in. Scores go into ch_ under the
	 * names from table_, so matrix index i must match table_ number i.
	 */
	public void compute()
	{
		int iterations = 5;
		int rank = 1;
		double[] initial,inter;
		
		for(int r = 0; r < rank; r++)
		{
			initial = new double[callmatrix.length];
			inter = new double[callmatrix.length];
			initialize(initial); 
			for(int m = 0; m < iterations; m++)
			{
				// With tagged_ set, runs before every round: untagged entries keep the last product,
				// and tagged ones are lifted to 1 if not positive. Without tagged_, the product
				// carries over unchanged.
				if(tagged_ != null)
					initialize(initial);
				for(int j = 0; j < initial.length; j++)
				{	
					double sum = 0;
					for(int k = 0; k < initial.length; k++)
					{
						sum += initial[k]*callmatrix[j][k];
					}
					inter[j] = sum;
				}
				// Swapping the buffers lets the next round read the newest product without
				// allocating; after the last swap, initial holds the final scores.
				double[] temp = null;
				temp = initial;
				initial = inter;
				inter = temp;
			}
				
			for(int i = 0; i < initial.length; i++)
					ch_.put(table_.getName(i), initial[i]);
			ch_.sort();
		}
	}

	/**
	 * Initializes the vector: tagged entries are set to 1 unless already positive;
	 * without tagged entries every entry is set to 1.
	 * @param initial
	 */
	private void initialize(double[] initial)
	{
		for(int i = 0; i < initial.length; i++)
		{ 
			if(tagged_ != null)
			{
				if(tagged_.contains(table_.getName(i)))
					initial[i] = initial[i] > 0d?initial[i]: 1d;
			}else
			{
				initial[i] = 1d;
			}				
		}
	}
	
	
	/**
	 * Clears both the row and the column of the vertex, removing every edge into and out of it;
	 * the matrix must be square.
	 */
	private void reformMatrix1(int row)
	{
		for(int i = 0; i < callmatrix.length; i++)
		{
			callmatrix[row][i] = 0;
			callmatrix[i][row] = 0;
		}
	}
	
	private void report(double[] inter)
	{
		//custom report
		System.out.println(table_.getName(18)+" "+inter[18]);
		System.out.println(table_.getName(202)+" "+inter[202]);
		System.out.println(table_.getName(121)+" "+inter[121]);
		System.out.println("com.ooc.OB.AssertionFailed "+inter[table_.getNumber("com.ooc.OB.AssertionFailed")]);
		
		for(int i = 0; i < callmatrix.length;i++)
		{
			System.out.print(table_.getName(i)+" "+(inter[i])); 
		}
		for(int i = 0; i < callmatrix.length; i ++)
		{
			if(callmatrix[18][i]!= callmatrix[202][i])
			{
				System.out.print(table_.getName(i)+" "+callmatrix[18][i]+" ");
				System.out.println(table_.getName(i)+" "+callmatrix[202][i]);
			}
		}
	}
	
	
	public double output(String typename)
	{
		return 0;
	}
	
	
	/**
	 * Depth-first walk that adds every type reachable through entries equal to exactly 1, in
	 * either direction. Entries with other values are not followed. Recursion depth grows with the
	 * size of the component.
	 */
	public void sum(HashSet visited, String type)
	{
		HashSet nodes = new HashSet();
		int target = table_.getNumber(type);
		
		visited.add(type);
		String current;
		
		for(int i = 0; i < callmatrix.length; i++)
		{
			current = table_.getName(i);
			// Both directions are tested. The second test rechecks visited because the first
			// recursion may already have reached current.
			if(callmatrix[target][i]==1 && !visited.contains(current))
			{
				sum(visited, current);
			}if (callmatrix[i][target] == 1 && !visited.contains(current))
			{
				sum(visited, current);
			}
		}
	}

	public HashSet[] findIslands()
	{
		if(!loose)
			return findDisconntected();
		else
			return findLooselyConnected();
	}

	/**
	 * Groups the types by package, links packages that are related through more
	 * than one type on each side, and returns the types of each disconnected
	 * group of packages.
	 * @return
	 */
	private HashSet[] findLooselyConnected()
	{
		// Each island is a union of whole packages, never a split package.
		HashSet packages = new HashSet();
		Hashtable packmap = new Hashtable();
		// r is a separate scorer whose table_ and callmatrix hold packages instead of types.
		SimpleScoring r = new SimpleScoring();
		
		getAllPackageNames(packages, r);	
		
		String[] packagenames = new String[packages.size()];
		packages.toArray(packagenames);
		String[] allnames = table_.getAllNames();

		// One slot per package plus a last slot, at index packages.size(), for types without a
		// package. This matches the index putTypeIntoPackage returns for such types.
		HashSet[] types = new HashSet[packages.size() + 1];
		
		for(int i = 0; i < types.length; i++)
			types[i] = new HashSet();
		
		//types without a package
		types[packages.size()] = new HashSet();
		// Gives the package-less slot a name in r.table_; it is put after all packages.
		r.table_.put("_automatic_");//fake package name
		for(int i = 0; i < allnames.length; i++)
		{
			if(allnames[i].indexOf("(") > 0)
				allnames[i] = MiningUtil.extractType(allnames[i]);
			if(MiningUtil.isPremitive(allnames[i])) 
				continue;
			if(allnames[i].lastIndexOf(".")< 0)
			{	
				types[packages.size()].add(allnames[i]);
			}
			else
			{
				String s = allnames[i].substring(0,allnames[i].lastIndexOf("."));
				int index = r.table_.getNumber(s);
				if(index != -1)
					types[index].add(allnames[i]);	
			}
		}
		
		//create a new call matrx
		r.callmatrix = new short[types.length][types.length];
		Vector[][] packagerelations = new Vector[types.length][types.length];
		//{from, to}
		//relate each type to its parent type
		for(int i = 0; i < allnames.length; i++)
		{
			
			// Inner types are skipped, and array brackets are stripped before querying.
			if(allnames[i].indexOf("$") > 0)
				continue;
			if(allnames[i].indexOf("[") > 0)
				allnames[i] = allnames[i].substring(0, allnames[i].indexOf("["));
			Object o = pql_.processQuery("match type:\""+allnames[i]+"-\";").getValue();
			if(o != null)
			{				
				FootprintSet set = (FootprintSet)o;
				PrismFootprint[] fps = set.getFootprints();					
				if(fps.length != 0)
				{
					// Only the first footprint is taken as the parent.
					String parent = fps[0].getFootprint().toString();
					if(!MiningUtil.ignore(parent))
						assignRelation(packagenames, packagerelations,  allnames[i]+":"+parent);	
				}
			}
		}
		
		//create a type-based relationship
		for(int i = 0; i < callmatrix.length; i++)
		{
			for(int j = 0; j < callmatrix.length; j++)
			{
				if(callmatrix[i][j]!=0)
				{
					String from = table_.getName(i);
					String to = table_.getName(j);
					assignRelation(packagenames, packagerelations, from+":"+to);
				}
			}
		}
		
		for(int i = 0; i < packagenames.length; i++)
		{
			for(int j = 0; j < packagenames.length; j++)
			{
				if(packagerelations[i][j] != null)
				{
					HashSet from = (HashSet) packagerelations[i][j].get(0);
					HashSet to = (HashSet)packagerelations[i][j].get(1);
					// Two packages are linked only when at least two distinct types take part on
					// each side, so a single type calling into another package does not join them.
					// Self links are dropped. The package-less slot never gets an edge, since
					// these loops stop at packagenames.length.
					if(from.size() > 1 && to.size() > 1)
					{
						String pfrom = packagenames[i];
						String pto = packagenames[j];
						if(!pfrom.equals(pto))
						r.callmatrix[r.table_.getNumber(pfrom)][r.table_.getNumber(pto)] = 1;
					}
					Util.log(packagenames[i]+" "+from.size()+" : "+packagenames[j]+to.size());
				}
			}
		}
		
		//apply the narrow algorithm
		HashSet[] pislands = r.findDisconntected();
		HashSet[] parts = new HashSet[pislands.length];
		
		// Islands are found among packages, and each is then expanded into the types of its
		// packages.
		for(int i = 0; i < parts.length; i++)
		{
			parts[i] = new HashSet();
			HashSet ps = pislands[i];
			Iterator it = ps.iterator();
			while(it.hasNext())
			{
				String pname = it.next().toString();
				parts[i].addAll(types[r.table_.getNumber(pname)]);
			}
		}
		return parts;
	}
	
		
	/**
	 * s has the form "from:to". Slot 0 of each vector collects distinct source types, slot 1
	 * distinct target types. At method level, both ends are reduced to types, and the pair is kept
	 * only when both are in nativetypes.
	 */
	private void assignRelation(String[] packagenames, Vector[][] packagerelations, String s)
	{
		String[] pair = s.split(":");
		if(methodlevel_)//method graph
		{
			pair[0] = MiningUtil.extractType(pair[0]);
			pair[1] = MiningUtil.extractType(pair[1]);
			
			if(!(nativetypes.contains(pair[0]) && nativetypes.contains(pair[1])))
				return;
		}
		
		int row = putTypeIntoPackage(packagenames, pair[0]);
		int col = putTypeIntoPackage(packagenames, pair[1]);
		if(row != -1 && col != -1)
		{
			Vector v;
			if(packagerelations[row][col] == null)
			{
				HashSet from = new HashSet();
				HashSet to = new HashSet();
				v = new Vector();
				v.add(0, from);
				v.add(1, to);
				packagerelations[row][col] = v;
			}
			else
				v = packagerelations[row][col];
			
			((HashSet)v.get(0)).add(pair[0]);
			((HashSet)v.get(1)).add(pair[1]);
		}			
	}
	
	
	private void storeRelation(Hashtable t, String key)
	{
		//create new if not already there
		String[] pair = key.split(":");
		HashSet s = null;
		if(t.get(key) == null)
		{
			s = new HashSet();
			t.put(key, s);
		}
		else
		{
			s = (HashSet)t.get(key);
		}
		s.add(pair[1]);
	}
	
	
	/**
	 * @param packagenames
	 * @param name
	 * @return index of the package directly containing the type, packagenames.length
	 * for types without a package, -1 if none matches
	 */
	private int putTypeIntoPackage(String[] packagenames, String name)
	{
		// Only the directly containing package matches: "a.b.C" matches "a.b" but not "a", and
		// "a.bc" matches "a" but not "a.b". The first match wins.
		if(methodlevel_)
			name = MiningUtil.extractType(name);
		if(name.indexOf(".") < 0)
		{
			return packagenames.length;
		}
		for(int j = 0; j < packagenames.length;j++)
		{
			try
			{
				String pname = packagenames[j].toString();
				if(name.startsWith(pname + "."))
				{
					if(name.substring(pname.length()+1).indexOf(".") < 0)
						return j;
				}
			}catch(Exception e)
			{
				
			}				
		}
		return -1;
	}
	
	
	
	/**
	 * @param packages
	 * @param r
	 */
	private void getAllPackageNames(HashSet packages, SimpleScoring r)
	{
		// Only types in nativetypes that have a package contribute, and the package is everything
		// before the last dot.
		// Each package is also registered in r.table_, which numbers the package matrix.
		String[] names = table_.getAllNames();
		String s;
		for(int i = 0; i < names.length; i++)
		{
			if(MiningUtil.ignore(names[i]))
				continue;			
			if(names[i].indexOf("(") > 0)
				names[i] = MiningUtil.extractType(names[i]);
			if(nativetypes.contains(names[i]) && names[i].lastIndexOf(".") >= 0)
			{
				s = names[i].substring(0, names[i].lastIndexOf("."));
				packages.add(s);
				r.table_.put(s);
			}
		}
	}
	
	
	/**
	 * Starting from each type that no other type calls, collects the types
	 * connected to it into an island. If every type is called, a single
	 * island with all types is added.
	 * @return
	 */
	private HashSet[] findDisconntected()
	{
		// A type is a root when no other type calls it; the diagonal is left out so self-calls do
		// not count. Roots already inside an earlier island are skipped.
		Vector islands = new Vector();
		
		HashSet visited = new HashSet();
		int counter = 0;
		for(int i = 0; i < callmatrix.length; i++)
		{
			int sum = 0;
			String type = table_.getName(i);
			if(MiningUtil.ignore(type) || visited.contains(type))
				continue;
			for(int j = 0; j < callmatrix.length; j++)
			{
				if(j != i)
					sum += callmatrix[j][i];
			}
			if(sum == 0)
			{
				HashSet s = new HashSet();
				sum(s, type);
				islands.add(s);
				visited.addAll(s);
			}else
				counter++;
		}
		
		// counter reaches the matrix length only when no type was ignored, already visited, or
		// uncalled.
		if(counter == callmatrix.length)//everything is called
		{
			HashSet s = new HashSet();
			for(int i = 0; i < callmatrix.length; i++)
				s.add(table_.getName(i));
			islands.add(s);
		}
				
		HashSet[] sets = new HashSet[islands.size()];
		islands.copyInto(sets);
		return sets;
	}
}
