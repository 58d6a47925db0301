package prism.callex;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import prism.framework.footprint.FootprintSet;

/**
 * Holds up to mSize footprint sets, ordered from largest to smallest.
 */
public class ResultSet {

	private int mSize;
	private TreeSet mSet;

	private class ResultCompare implements Comparator {
		ResultCompare(){
		}
		public int compare(Object one, Object two){
			// Larger sets sort first. For sizes 3 and 5, the comparison gives -3+5=2, so the
			// size-5 set comes first. Distinct sets of equal size are ordered by identity, so
			// the set keeps them all.
			int d = -((FootprintSet)one).size()+((FootprintSet)two).size();
			return d != 0 || one == two ? d : System.identityHashCode(one) < System.identityHashCode(two) ? -1 : 1;
		}
		public boolean equals(Object o){
			return o instanceof ResultCompare;
		}
	}

	public ResultSet(int _size){
		mSize=_size;
		mSet = new TreeSet(new ResultCompare());
	}

	public void Insert(FootprintSet fp){
		// Past capacity, the smallest set is evicted after adding, which is the new set itself
		// when it is the smallest.
		mSet.add(fp);
		if(mSet.size()>mSize) mSet.remove(mSet.last());
	}

	void insert(FootprintSet fp){
		// Ignores the size limit.
		mSet.add(fp);
	}

	void Size(int _size){
		mSize=_size;
	}

	Iterator Iterator(){
		return mSet.iterator();
	}

	public String ToText(){
		String toret= new String();
		for(Iterator it=mSet.iterator();it.hasNext();){
			FootprintSet p=(FootprintSet)it.next();
				toret+=p.name()+" "+p.size()+"\n";
		}
		return toret;
	}
	
	FootprintSet[] toArray() {
		FootprintSet[] arr = new FootprintSet[mSet.size()];
		return (FootprintSet[])mSet.toArray(arr);
	}
}
