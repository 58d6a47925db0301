package pam;

import java.util.HashSet;
import java.util.Vector;

/**
 * Use DFS to find a detachable node. If the starting node is used in any cycle,
 * then it is a detachable node.
 *
 */

public class DetachableNodeFinder {
    short[][] aj;
    HashSet set = new HashSet();
    Vector result = new Vector();

    /**
     * Follows edges backwards, to each i with an edge from i to col. The set holds the nodes
     * reached from the current start, each followed once; it holds the start only if a path
     * leads back to it.
     */
    public void findCycles(int col) {
	for (int i=0; i<aj.length; i++)
	    if (aj[i][col] != 0) {
		if (set.contains(new Integer(i)))
		    continue;
		set.add(new Integer(i));
		findCycles(i);
	    }
    }

    public void start() {
	for (int i=0; i<aj.length; i++) {

	    int sum=0;
	    for (int j=0; j<aj.length; j++) {
		sum += aj[j][i];
		if (sum > 0) break;
	    }

	    System.out.println("Start on row "+i);

	    set.clear();
	    try {
		findCycles(i);
		if (set.contains(new Integer(i)))
		    throw new RuntimeException("collision");
	    }
	    catch (RuntimeException e) {
		// Any RuntimeException marks start i as detachable. In main none is recorded, because
		// its graph has no cycle.
		result.add(Integer.toString(i));
	    }
	}
    }

    public String enumerate() {
	return result.toString();
    }

    public static void main(String[] args) {
	short[][] t = {
	    {0, 1, 1, 1},
	    {0, 0, 1, 0}, 
	    {0, 0, 0, 1},
	    {0, 0, 0, 0}};
	DetachableNodeFinder iface = new DetachableNodeFinder();
	iface.aj = t;
	iface.start();
	System.out.println(iface.enumerate());
	System.out.println("hi");
    }
}
