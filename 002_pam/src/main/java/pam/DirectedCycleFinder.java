/*
 * Walks a directed adjacency matrix from each node with zero in-degree, recording in t, for every
 * node reached, each path that arrived at it, then turns those paths into strings. start seeds
 * two-node paths and calls findCycles, which extends them one edge at a time but recurses from a
 * node only when it first enters t; t is never cleared, so it grows across all starts. enumerate
 * reads t: a path that repeats a node yields that loop, and two paths into one node that share a
 * first node yield both branches from where they split.
 */
package pam;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Return a list of independent cycles. A cycle has to start with a node with
 * zero indegree. It does not enumerate cycles when one cycle includes another.
 * For example, it does not enumerate {(1,2), (1,3), (3, 1)} or {(4,4), (4, 5),
 * (5, 4)}.
 * As it essentially performs a traversal on the graph, no
 * need to use DFS.
 */

public class DirectedCycleFinder {
    /**
     * A nonzero aj[r][c] is an edge from r to c.
     */
    short[][] aj;
    String[] names; 
    /**
     * Maps a node Integer to a Vector of paths, each a Vector of Integer node ids ending at that
     * node.
     */
    Hashtable t = new Hashtable();
    HashSet hiddenstart = new HashSet();
  
    /**
     * path holds size nodes ending at row; col is the node visited just before row.
     */
    public void findCycles(int[] path, int row, int col, int size) {
	for (int i=0; i<aj[row].length; i++) {
	    if (aj[row][i] == 0) continue;

	    // Skips the edge straight back to the node just left, so a two-node loop is never
	    // followed.
	    if (i == col) continue;

	    boolean done = true;
	    Object o = t.get(new Integer(i));
	    Vector v=null;
	    if (o == null) {
		v = new Vector();
		t.put(new Integer(i), v);
		// First arrival at i: only then does the walk continue from i, which stops recursion
		// around cycles.
		done = false;
	    }
	    else v = (Vector) o;
	    Vector pathv = new Vector();

	    int mysize = size+1;
	    int[] newpath = new int[mysize];
	    newpath[mysize-1] = i;
	    for (int j=0; j<size; j++) {
		pathv.add(new Integer(path[j]));
		newpath[j] = path[j];
	    }
	    pathv.add(new Integer(newpath[mysize-1]));
	    v.add(pathv);

	    if (!done)
		findCycles(newpath, i, row, mysize);
	}
    }

    public void start() {

	for (int i=0; i<aj.length; i++) {

	    // Stops at the first positive running sum; with entries of 0 or above, a node is skipped
	    // as soon as it has any incoming edge.
	    int sum=0;
	    for (int j=0; j<aj.length; j++) {
		sum += aj[j][i];
		if (sum > 0) break;
	    }
	    if (sum>0) continue;

	    System.out.println("Start on row "+i);
	    
	    for (int j=0; j<aj[i].length; j++) {
		if (aj[i][j] == 0) continue;
		Vector p = new Vector();
		p.add(new Integer(i));
		p.add(new Integer(j));
		Vector v =null;
		// The start edge is recorded under j and j is walked again, even if an earlier start
		// already reached j.
		if (t.get(new Integer(j))==null) {
		    v = new Vector();
		    t.put(new Integer(j), v);
		}
		else v = (Vector) t.get(new Integer(j));

		v.add(p);
		int[] path = new int[2];
		path[0] = i;
		path[1] = j;
		findCycles(path, j, i, 2);
	    }
	    // The returned set is discarded here; each call rebuilds it from all of t.
	    enumerate();
	}
    }

    public HashSet enumerate() {
	HashSet allpaths = new HashSet();
	Enumeration e = t.keys();
	while (e.hasMoreElements()) {
	    short[][] workingtable = new short[2][aj.length];
	    Vector v = (Vector) t.get(e.nextElement());
	    if( v.size()==0) continue;
	    Vector[] paths = new Vector[v.size()];
	    v.copyInto(paths);

	    for (int i=0; i<paths.length; i++) {
		Hashtable table = new Hashtable();
		int j=0;
		// table maps each node to its first index in the path; the loop stops at the first node
		// seen twice.
		while (j<paths[i].size()) {
		    if (table.get(paths[i].get(j)) == null) {
			table.put(paths[i].get(j), new Integer(j));
			j++;
		    }
		    else break;
		}
		
		// A repeat: the loop text runs from the first occurrence to the path end, e.g. [0,1,2,1]
		// gives "1 2 1 ".
		if (j<paths[i].size()) {
		    String s = "";
		    for (int n=((Integer)table.get(paths[i].get(j))).intValue();
			 n<paths[i].size(); n++)
			s += paths[i].get(n).toString()+" ";
		    allpaths.add(s);
		}
		
	    }

	    for (int i=0; i<paths.length; i++) 
		for (int j=i+1; j<paths.length; j++) {
		    // index of the first differing element, or the last index when one path prefixes the other
		    int start = 0;
		    // From main: node 2 holds [0,1,2] and [0,2], which differ at index 1, giving "0 1 2 :0
		    // 2".
		    for (int k=0; k<paths[i].size(); k++) {
			start = k;
			if (!paths[i].get(k).equals(paths[j].get(k))) break;
		    }

		    try {
			// start of 0 means the two paths begin at different nodes, so no pair string is built.
			if (start != 0) {
			    String s = paths[i].get(start-1)+" ";
			    for (int n=start; n<paths[i].size(); n++)
				s += paths[i].get(n).toString()+" ";
			    s += ":"+paths[j].get(start-1)+" ";
			    for (int n=start; n<paths[j].size()-1; n++)
				s += 
				    paths[j].get(n).toString()+" ";
			    s += paths[j].get(paths[j].size()-1);
			    allpaths.add(s);
			}
		    }
		    catch (Exception ex) {
			ex.printStackTrace();
		    }
		}
	}
	return allpaths;
    }

    public static void main(String[] args) {
	short[][] t = {
	    {0, 1, 1, 1},
	    {0, 0, 1, 0}, 
	    {0, 0, 0, 1},
	    {0, 0, 0, 0}};
	DirectedCycleFinder iface = new DirectedCycleFinder();
	iface.aj = t;
	iface.start();
	iface.enumerate();
	System.out.println("hi");
    }
}
