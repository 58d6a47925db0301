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
			// size-5 set comes first. Equal sizes compare as equal, so the set keeps only the
			// first of them.
			return -((FootprintSet)one).size()+((FootprintSet)two).size();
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
		// At capacity, the smallest set is evicted before adding, even when the new set is smaller
		// or is dropped as a tie.
		if(mSize==mSet.size()) mSet.remove(mSet.last());
		mSet.add(fp);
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
