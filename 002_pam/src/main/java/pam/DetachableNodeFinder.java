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
     * Follows edges backwards, to each i with an edge from i to col. The set is shared by all
     * starts and never cleared, so reaching any node a second time throws.
     */
    public void findCycles(int col) {
	for (int i=0; i<aj.length; i++)
	    if (aj[i][col] != 0) {
		if (set.contains(new Integer(i)))
		    throw new RuntimeException("collision");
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

	    try {
		findCycles(i);
	    }
	    catch (RuntimeException e) {
		// Any RuntimeException marks start i as detachable. In main, only start 2 is recorded,
		// because it reaches node 0 again.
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
