/*
 * Ranks ordered pairs of related names with a damped power iteration over a pair-to-pair matrix.
 * amend makes one TwoSet for each (name, related other name) pair and indexes the pairs by both
 * names. It then counts in a square matrix how often pairs touch a name related to another pair's
 * ends, fills empty columns, and normalizes each column with damping. compute then iterates from a
 * uniform vector and prints the pairs by score. The calls must come in order: the inherited init
 * first (it fills relation_ and table_), then amend, then compute.
 */
package pam;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.TreeSet;

import pql.PQL;

import prism.framework.Util;

public class SetRanking extends GoogleRanking{ 
    /**
     * Pairs are ordered by id alone, so (a,b) and (b,a) are kept as separate entries.
     */
    class TwoSet implements Comparable<TwoSet> {
    	String first;
    	String second;
    	int id_;
    	float score;
    	
    	public TwoSet (String firstName, String secondName) {
    		first = firstName;
    		second = secondName;
    		// Ids come from the outer counter in creation order, so the n pairs hold ids 0..n-1,
    		// and these double as matrix row and column indices.
    		id_ = count_++;
    	}
    	
    	public boolean equals(TwoSet set) {
    		if (this.first.equals(set.first) && this.second.equals(set.second))
    			return true;
    		return false;
    	}
    	
    	public String toString() {
    		return "" + this.first + "->" + this.second;
    	}

		@Override
		public int compareTo(TwoSet set) {
			return this.id_ - set.id_;
		}
    	
    }
    
    boolean popularity_ = true;
    private TreeSet<TwoSet> sets_ = new TreeSet<TwoSet>(new Comparator(){
    	public int compare(Object o1, Object o2) {
    		TwoSet s1 = (TwoSet)o1;
    		TwoSet s2 = (TwoSet)o2;
    		return s1.id_ - s2.id_;
    	}
    });
    private int count_ = 0;
    private FrugalMatrix map_;
    
    /**
     * Binary search over a sorted array copy of sets_; it is made on every call, and it depends on
     * id having been handed out as a dense, increasing sequence.
     */
    private TwoSet locate(int id) {
    	int start = 0;
    	int end = sets_.size() - 1;
    	int size = sets_.size(); 
    	size = size % 2 == 0? size / 2 : size / 2 + 1;
    	TwoSet [] sets = new TwoSet[sets_.size()];
    	sets_.toArray(sets);
    	
    	while (true) {
    		int base = (start + end) / 2;
    		TwoSet set = sets[base];
    		
    		if (set.id_ == id) {
    			return set;
    		}
    		
    		if (set.id_ < id) {
    			start = base + 1;
    		}
    		else
    			end = base - 1;
    	}
    	
    }
    
    public void amend() {
    	fillNameTable();
    	String [] names = table_.getAllNames();
    	Hashtable<String, TreeSet<TwoSet>> hashmap = new Hashtable<String, TreeSet<TwoSet>>();
    	int count = 0;
    	for (String name : names) {
    		String [] related = relation_.get(name);
    		for (String c : related) {
    			if (!c.equals(name)) {
    				TwoSet set = new TwoSet(name, c);
    				sets_.add(set);
    				register(hashmap, name, set);
    				register(hashmap, c, set);
    			}    				
    		}    		
    	}

    	// One square matrix of size n×n, where n is the number of pairs.
    	map_ = new FrugalMatrix(sets_.size(), sets_.size(), 1, 0f);
    	long t = System.currentTimeMillis();
    	int progresscount = sets_.size();
		for (TwoSet set : sets_) {
			t = System.currentTimeMillis();
			String [] related = relation_.get(set.first);
			String [] related2 = relation_.get(set.second);
			String [] relatedall = new String[related.length + related2.length];
			System.arraycopy(related, 0, relatedall, 0, related.length);
			System.arraycopy(related2, 0, relatedall, related.length, related2.length);
			
			System.out.println((progresscount--) + ":" + relatedall.length);
			// Names related to both ends appear twice in relatedall, so they add two counts.
			// popularity_ chooses whether a count goes to (target row, set column) or to the
			// transposed cell.
			for (String c : relatedall) {
				TreeSet<TwoSet> hits = hashmap.get(c);
				System.out.println("1 " + (System.currentTimeMillis() - t));
				for (TwoSet target : hits) {
					int i = popularity_? target.id_ : set.id_;
					int j = popularity_? set.id_ : target.id_;
					float d = map_.get(i, j);
					System.out.println("2 " + (System.currentTimeMillis() - t));
					map_.overwrite(i, j, d+1);
					System.out.println("3 " + (System.currentTimeMillis() - t));
				}
			}
		}
    	
		System.out.println("assignment done." + (System.currentTimeMillis() - t));
		
		// check for empty columns
		for (int i = 0; i < map_.getRowSize(); i++) {
			float colsum = 0f;
			for (int j = 0; j < map_.getRowSize(); j++)
				colsum += map_.get(j, i);
			// A column with no counts is set to all ones, so normalization makes it uniform.
			if (colsum == 0.0) {
				for (int j = 0; j < map_.getRowSize(); j++) {
					map_.overwrite(j, i, 1f); // empty column gets uniform weights
				}
			}
		}
		
    	// normalize columns and apply damping

		for (int i = 0; i < map_.getRowSize(); i++) {
			float sum = 0f;
			for (int j = 0; j < map_.getRowSize(); j++)
				sum += map_.get(j, i);
			for (int j = 0; j < map_.getRowSize(); j++) {
				// Each entry becomes count·damping/columnSum + (1−damping)/n, so every column sums
				// to 1. For example, counts 1 and 3 give d/4 and 3d/4, each plus (1−d)/n.
				float d = sum == 0f? 0f : map_.get(j, i) * damping / sum;
				d += ((1.0 - damping) / map_.getRowSize());
				map_.overwrite(j, i, d);
			}
		}
		
		System.out.println();
		for (int i = 0; i < map_.getRowSize(); i++) {
			float sum = 0f;
			for (int j = 0; j < map_.getRowSize(); j++)
				sum += map_.get(j, i);	
			// The 1.001 threshold allows for float rounding when it checks that column sums do not
			// exceed 1.
			if (sum >= 1.001)
				System.out.println("error: sum is " + sum);
		}
    }
    
    private void register(Hashtable<String, TreeSet<TwoSet>> hashmap, String name, TwoSet set) {
    	TreeSet<TwoSet> registered = hashmap.get(name);
    	if (registered == null) {
    		registered = new TreeSet<TwoSet>();
    		hashmap.put(name, registered);
    	}
    	registered.add(set);
    }
    
    public void compute() {
		int iterations = 50;
		// With fewer than two pairs, nothing is ranked or printed.
		if (map_.getRowSize() < 2)
			return;
		float [] initial = new float[map_.getRowSize()];
		float [] inter = new float[initial.length];
		for (int i = 0; i < initial.length; i++) {
			initial[i] = 1.0f / (float)initial.length;
		}	
		// Runs 50 fixed rounds of inter = M·initial; the array swap leaves the latest vector in
		// initial and reuses the other buffer.
		for (int m = 0; m < iterations; m++) {
			System.out.println("iteration " + m);
			for (int j = 0; j < initial.length; j++) {
				float sum = 0f;
				for (int k = 0; k < initial.length; k++)
					sum += initial[k] * map_.get(j, k);
				inter[j] = sum;			
			}		
			float [] temp = null;
			temp = initial;
			initial = inter;
			inter = temp;
		}	
		TreeSet<TwoSet> sortedset = new TreeSet<TwoSet>(new Comparator<TwoSet>(){
			public int compare(TwoSet o1, TwoSet o2) {
				// Sorts by descending score; it never returns 0, so pairs with equal scores are
				// all kept.
				return o2.score - o1.score > 0 ? 1 : -1;
			}
		});
		for (int i = 0; i < initial.length; i++) {
			// locate(i) finds the pair whose id equals the vector index i.
			TwoSet set = locate(i);
			set.score = initial[i];
			sortedset.add(set);
		}
		if (this.fanin_)
			Util.log("\n\n\n Afferent probabilities \n\n\n");
		else
			Util.log("\n\n\n Efferent probabilities \n\n\n");
		for (TwoSet set : sortedset) 
			System.out.println(set.toString() + ":" + set.score);	
    }
    
    /**
     * Runs init, amend and compute on a fixed repository with popularity_ off.
     */
    public static void main(String [] args) {
    	PQL q = new PQL();
    	PQL.setVerbose(true);
    	String location = "/home/devuser/temp/joborigin.prism";
    	q.init(new String[]{location});
    	SetRanking r = new SetRanking();
    	FileMatrix2.location_ = "/homes/devuser/temp";
    	r.repolocation = location;
    	r.config_ = new MiningConfig();
    	Miner.getInstance().setConfig(r.config_);
    	r.config_.workingdir_ = ".";
    	r.config_.level_ = 2;
    	r.config_.ignore_ = MiningConfig.INCLUDE_LIBRARY;
    	r.config_.biased_ = false;
    	r.mypql_ = q;
    	r.popularity_ = false;
    	r.init();
    	r.amend();
    	r.compute();    	
    }
}
