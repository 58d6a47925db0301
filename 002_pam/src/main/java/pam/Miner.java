/*
 * Runs a type-ranking mining pass over a repository that is read through PQL queries. main parses
 * the arguments into a MiningConfig, overrides several of its values and installs a ranking miner
 * with init. start then copies settings into that miner and calls mine, either once or for each
 * call-graph partition. mine ranks types, picks "main" and "cc" sets by comparing each type's two
 * ranks, optionally widens the cc set through related types and returns the two sorted rankings.
 * The static helpers wrap "match type" queries and call-matrix scans; init must run before start,
 * because start casts miner_ and reads pql_.
 */
package pam;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import pql.IPQL;
import pql.PQL;
import pql.io.IResult;

import prism.framework.NumericalNameTable;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.SourceElement;

public class Miner {

	/**
	 * Ranking engine; start, mine and several helpers cast it to GoogleRanking, so any IMiner
	 * stored here must be that type.
	 */
	private IMiner miner_;
	
	private IPQL pql_;
	
	/**
	 * Overwritten from config.level_ each time start runs; 2 is only the value before that.
	 */
	private int level = 2;
	
	private MiningConfig config_;
	
	private static Miner theMiner;
	
	/**
	 * Creates the shared instance on the first call; Miners built with the public constructor keep
	 * their own fields apart from this one.
	 */
	public static Miner getInstance(){
		if (theMiner == null)
			theMiner = new Miner();
		return theMiner;
	}
	
	public Miner(){}
	
	/**
	 * Also sets MiningUtil's static query handle, so the last Miner built or initialized decides
	 * which PQL that helper queries.
	 */
	private Miner(IMiner miner, IPQL pql){
		miner_ = miner;
		pql_ = pql;
		MiningUtil.mypql_ = pql;
	}
	
	public MiningConfig getConfig(){
		return config_;
	}
	
	public void setConfig(MiningConfig config){
		config_ = config;
	}
	
	/**
	 * config.pql must already be set, since it becomes both pql_ and MiningUtil's static handle;
	 * main assigns it before calling this.
	 */
	public void init(IMiner miner, MiningConfig config){
		miner_ = miner;
		pql_ = config.pql;
		MiningUtil.mypql_ = config.pql;
		config_ = config;
	}
	
	
	/**
	 * Uses only the first matching footprint and its scope at level 0, then keeps the text between
	 * the first ':' and the ".prism" match: "x:core.prism" gives "core". Returns null when nothing
	 * matches or there is no scope; the scope text must contain ':' or indexing fails.
	 */
	public static String getComponent(IPQL pql, String type){
		FootprintSet set = (FootprintSet)pql.processQuery("match type:\""+type+"\";").getValue();
		
		if (set.size() == 0)
			return null;
		
		DU du = (DU)set.getFootprints()[0].getFootprint();
		
		SourceElement e = Util.getScopeAtLevel(du, 0);
		
		if (e != null)
			return e.toString().split(".prism")[0].split(":")[1];
		else
			return null;
	}
	
	/**
	 * Returns the union of the hierarchy sets of every input type that the query finds; the inputs
	 * themselves appear only if their hierarchy includes them. A null query value is logged and
	 * skipped, as is an empty match, and a lookup that throws is printed and adds nothing.
	 */
	public static HashSet expand(IPQL pql, HashSet v){
		
		HashSet all = new HashSet();
		
		
		for (Iterator it = v.iterator(); it.hasNext();){
			String type = it.next().toString();
			Object o = pql.processQuery("match type:\""+type+"\";").getValue();
			
			if (o == null){
				System.err.println("Unfound type: "+type);
				continue;
			}
			
			FootprintSet s = (FootprintSet) o;
			
			if (s.size() == 0)
				continue;
			
			HashSet extended;
			try {
				extended = MiningUtil.getHomogeneousHierarchy(pql, type, false);
				all.addAll(extended);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
		}
		return all;
	}
	
	/**
	 * Adds to main each parent (the "type-" query) whose auxiliary marker is "I" and that is not
	 * in cctype.
	 */
	public static void includeInterface(IPQL pql, HashSet main,HashSet cctype){
		HashSet extended = new HashSet();
		
		for (Iterator it = main.iterator();it.hasNext();){
			String type = it.next().toString();
			FootprintSet s = (FootprintSet) pql.processQuery("match type:\""+type+"-\";").getValue();
			
			PrismFootprint[] fps = s.getFootprints();
			
			for (int i = 0; i < fps.length; i++){
				if (fps[i].getAuxilary().toString().equals("I") && !cctype.contains(fps[i].getFootprint().toString())){
					extended.add(fps[i].getFootprint().toString());
				}
			}
		}
		
		// The additions are gathered in a separate set first, because adding to main while its
		// iterator is live would throw ConcurrentModificationException.
		main.addAll(extended);
		
	}
	
	/**
	 * For each component, the result gets its one neighbour in the row pass or the column pass
	 * when the counted entries total exactly 1. getNumber must return a valid index, or
	 * callmap[index] fails.
	 */
	public static HashSet expandComponent(int[][] callmap, HashSet c,NumericalNameTable name){
		HashSet all = new HashSet();
		for (Iterator it = c.iterator();it.hasNext();){

			String comp = it.next().toString();
			
			int index = name.getNumber(comp);
			
			int sum = 0;
			int interest = 0;
			
			for (int i = 0; i < callmap.length; i++){
				// Row pass over the component's entries, skipping the diagonal and entries equal
				// to 1 or 0. The name at the last column summed is added when the total over the
				// row is exactly 1.
				if (i != index && callmap[index][i] != 1 && callmap[index][i] != 0){
					sum+=callmap[index][i]; 
					interest = i; 
				}
			}
			if (sum == 1){
				all.add(name.getName(interest));
				Util.log("expanding for "+name.getName(interest));
			}
		}
		
		// Same test on the component's column, that is, entries from other rows into it. Example:
		// column values 2 in row 1 and -1 in row 4 sum to 1, so row 4's name is added.
		for (Iterator it = c.iterator();it.hasNext();){

			String comp = it.next().toString();
			
			int index = name.getNumber(comp);
			
			int sum = 0;
			int interest = 0;
			
			for (int i = 0; i < callmap.length; i++){
				if (i != index && callmap[i][index] != 1 && callmap[i][index] != 0){
					sum+=callmap[i][index]; 
					interest = i; 
				}
			}
			if (sum == 1){
				all.add(name.getName(interest));
				Util.log("expanding for "+name.getName(interest));
			}
		}
		
		
		return all;
	}
	
	
	// grouping are specified, forget about pair-wise matching
	public static Vector group(IPQL pql, HashSet set, HashSet main,NumericalNameTable t, short[][] callmatrix, int level){
		
		Vector all = new Vector();
		
		HashSet excluded = new HashSet();
		
		for (Iterator i = set.iterator(); i.hasNext();){
			
			HashSet group = new HashSet();
			
			// At level 2 each seed is its homogeneous hierarchy cut down to members of set; at any
			// other level it is the single type.
			if (level == 2){
				String type = null;
				Object o = i.next();
				
				try {
					type = (String)o;
				} catch (ClassCastException e){
					System.out.println(o.getClass().toString());
				}
				
				
				if (excluded.contains(type)){
					continue;
				}
				
				group = MiningUtil.getHomogeneousHierarchy(pql, type, true);
				
				// Iterating over a toArray copy lets members be removed from group during the
				// scan.
				Object[] members = group.toArray();
				for (int n = 0; n < members.length; n++){
					if (!set.contains(members[n]))
						group.remove(members[n]);
				}
			} else {
				String candidate = i.next().toString();
				group.add(candidate);
			}
			
			
			Vector immediate = new Vector();
			
			for (Iterator it = group.iterator();it.hasNext();){
				String familytype = it.next().toString();
				
				int num = t.getNumber(familytype);
				
				// Types that have no number in the name table contribute no call neighbours.
				if (num == -1)
					continue;
				
				for (int j = 0; j < callmatrix.length; j++){
					
					String name = t.getName(j);
					
					if (callmatrix[num][j] != 0){
						if (set.contains(name) && (!main.contains(name))){
							immediate.add(name);
						}
					}					
				}
			}
			
			group.addAll(immediate);
			HashSet s;
			
			Iterator it = all.iterator();
			
			// merge into the first existing group that shares a member
			loop:while (it.hasNext()){
					s = (HashSet)it.next();					
					
					for (Iterator sit = group.iterator();sit.hasNext(); )
						if (s.contains(sit.next())){
							s.addAll(group);
							// Nulling group marks it as merged so it is not appended below. Only
							// the first overlapping stored group absorbs it, and stored groups are
							// never merged with each other.
							group = null;
							break loop;
						}						
			} 		
			
			if (group != null && group.size() >0 )
				all.add(group);			
		
		}
		
		return all;	
	}
	
	/**
	 * Returns the footprint strings of the query result, or null when the result is not a
	 * FootprintSet.
	 */
	public static Vector queryTypes(IPQL pql, String query){
		try {
			FootprintSet set = (FootprintSet)pql.processQuery(query).getValue();
			Vector v = new Vector();
			
			for (Iterator it = set.getIterator(); it.hasNext();){
				v.add(((PrismFootprint)it.next()).getFootprint().toString());
			}
			
			return v;
		} catch (ClassCastException e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static Vector queryComponent(IPQL pql, String query){
		FootprintSet set = (FootprintSet)pql.processQuery(query).getValue();
		Vector v = new Vector();
		
		for (Iterator it = set.getIterator(); it.hasNext();){
			// Same component extraction as getComponent, applied to each footprint's string.
			v.add(it.next().toString().split(".prism")[0].split(":")[1]);
		}
		
		return v;
	}
	
	/**
	 * Collects the type plus the children of every child or parent that has the same auxiliary
	 * marker as the type. Returns an empty set when the type does not match at all.
	 */
	public static HashSet getHomogeneousHierarchy(IPQL pql, String type){
	
		HashSet types = new HashSet();
		
		FootprintSet s = (FootprintSet) pql.processQuery("match type:\""+type+"\";").getValue();
		
		if (s.size() == 0)
			return types;
		
		String typestring = s.getFootprints()[0].getAuxilary().toString();
	
		types.add(type);
	
		s = (FootprintSet) pql.processQuery("match type:\""+type+"+\" union match type:\""+type+"-\";").getValue();
		
		PrismFootprint[] fps = s.getFootprints();
		
		for (int i = 0; i < fps.length; i++){
			if (fps[i].getAuxilary().toString().equals(typestring)){
				String candidate = fps[i].toString();
				s = (FootprintSet) pql.processQuery("match type:\""+candidate+"+\";").getValue();
				
				PrismFootprint[] children = s.getFootprints();
				for (int j = 0; j < children.length;j++){
					// A relative's children are added only while the relative itself is not in
					// types.
					if (!types.contains(candidate)){
						types.add(children[j].toString());
					}
				}
			}
		}
		
		return types;
	
	}
	
	/**
	 * Fraction of set members that have a positive entry into type's column. Example: 2 qualifying
	 * rows out of a set of 4 give 0.5. A type without a number gives 0.
	 */
	public static double intimacy(String type, PQL pql, HashSet set, short[][] callmap, NumericalNameTable t){
		
		int count = 0;
		
		int num = t.getNumber(type);
		if ( num < 0)
			return 0;
		
		for (int i = 0; i < callmap.length; i++){
			if (callmap[i][num] > 0){
				if (set.contains(t.getName(i)))
					count++;
			}
		}
		
		return (double)count/set.size();
	}
	
	/**
	 * Marker of the first match only; a type with no match makes the array index fail.
	 */
	public static String getTypeString(IPQL pql, String type){
		FootprintSet s = (FootprintSet) pql.processQuery("match type:\""+type+"\";").getValue();
		return s.getFootprints()[0].getAuxilary().toString();
	}
	
	/**
	 * Counts, for each interface ("I") parent, how many selected types declare it, and keeps those
	 * counted at least 3 times. Returns null when the match-all query yields no value.
	 */
	public static HashSet getTypeCC2(IPQL pql, int level, HashSet selected){
		double threshold = 3;
		CountHash c = new CountHash();
		IResult r = pql.processQuery("match type:\"*..*\";");
		
		Object o = r.getValue();
		if (o == null){
			return null;
		} else {
			FootprintSet set = (FootprintSet) o;
			
			
			for (Iterator it = set.getIterator();it.hasNext();){
				String type = it.next().toString();
				
				if (!selected.contains(type))
					continue;
				
				FootprintSet parents = (FootprintSet) pql.processQuery("match type:\""+type+"-\";").getValue();
				
				Iterator pit = parents.getIterator();
				while (pit.hasNext()){
					PrismFootprint fp = (PrismFootprint)pit.next();
					if (fp.getAuxilary().toString().equals("I")){
						c.put(fp.toString());
					}
				}				
			}
			
			c.sort();
			String[] names = c.getAllNames();
			HashSet result = new HashSet();
			
			for (int i = 0; i < names.length; i++){
				if (c.get(names[i]) >= threshold){
					Util.log(names[i]+":"+c.get(names[i]));
					result.add(names[i]);
				}
			}
		
			return result;
		}
		
		
		
	}
	
	/**
	 * Counts delegations from selected types to selected targets, each distinct source:target pair
	 * once, and keeps interface targets whose count is at least 3 times the average per source
	 * type.
	 */
	public static HashSet getTypeCC(IPQL pql, int level, HashSet selected){
		
		double threshold = 3;
		
		// get the delegation
		IResult r = pql.processQuery("declaredin(match type:\"*..*.*(..)\");");
		
		
		Object o = r.getValue();
		CountHash c = new CountHash();
		HashSet result = new HashSet();
		HashSet types = new HashSet();
		HashSet unique = new HashSet();
		for (Iterator it = ((Vector)o).iterator(); it.hasNext();){
			String[] pair = it.next().toString().split(":");
			
			
			// Pairs where the member text already contains the target type followed by "." are
			// skipped.
			if (pair[0].indexOf((pair[1]+".")) >= 0 )
				continue;

			// Keeps the second space-separated token before '(' and drops its last dotted segment,
			// leaving the member's enclosing qualified name.
			String thing = pair[0].substring(0, pair[0].indexOf("("));
			
			thing = thing.split(" ")[1];
			
			thing = thing.substring(0, thing.lastIndexOf("."));
			
			if (selected.contains(thing) && (selected.contains(pair[1]))){

				String association = thing+":"+pair[1];
				
				if (unique.contains(association))
					continue;
				else
					unique.add(association);
				
				
				// At level 0 both ends are mapped to components, and pairs with an unknown
				// component or a shared component are dropped.
				if (level == 0){
					String left = getComponent(pql, thing);
					String right = getComponent(pql, pair[1]);
					
					if (left == null || right == null || left.equals(right))
						continue;
					
					c.put(right);
					types.add(left);
				} else {
					c.put(pair[1]);
					types.add(thing);
				}
					
					
			}
		}
		c.sort();
		
		String[] names = c.getAllNames();
		
		double total = 0;
		
		for (int i = 0; i < names.length; i++){
			total += c.get(names[i]);
		}
		
		// Example: 12 counted pairs from 6 distinct sources give base 2, so a target counted 6
		// times reaches the ratio 3 and is kept if getTypeString returns "I".
		double base = total/(double)types.size();
		
		for (int i = 0; i < names.length; i++){
			if (c.get(names[i])/base >= threshold){
				if (getTypeString(pql,names[i]).equals("I"))
				result.add(names[i]);
			}
		}
		
		return result;
	}
	
	
	public static void main(String[] args){
		// Without a repository argument it prints usage and exits.
		if (args.length < 1){
			System.out.println("java -cp $ASPECTJRT.jar:mining.jar pam.Miner [prism repository] [options (all options are specified in one line)]");	
			System.out.println("\t -mode [direct|indirect|hybrid]");
			System.out.println("\t -confidence [confidence level]");
			System.out.println("\t -query [PQL filtering query]");
			System.out.println("\t -ranktype [natural|diff]");
			System.out.println("\t -level [component|class|method]");
			System.out.println("\t -xbinary [java|all]");
			System.out.println("\t -qualify [package|class]");
			System.out.println("\t -biased [yes|no]");
			System.out.println("\t -group [properties file]");
			System.out.println("\t -verbose [true | false]");
			System.exit(0);
		}
		PQL pql = new PQL();
		PQL.setVerbose(false);
		
		pql.init(args);
		
		GoogleRanking g = new Kleinberg();
		MiningConfig config = new MiningConfig(args);
		config.pql = pql;
		config.repolocation = args[0];
		g.config_ = config;
		
	
		// These assignments run after MiningConfig has parsed args, so they take precedence over
		// the matching command-line options.
		config.workingdir_ = "/home/jdoe/temp";
		config.setScopingQuery("type:\"java..*\" or type:\"javax..*\"",false);
		config.raw = false;
		config.level_=2;
		config.mode_ = MiningConfig.DIFF;
		config.biased_ = false;
		
		Miner miner = Miner.getInstance();
		
		miner.init(g, config);	
		
		Util.verbose = true;
		
		Vector[] vs= miner.start(config);
		
		Util.verbose = true;
		
		// Prints the first CountHash of each non-empty result, which is the cc ranking because
		// mine adds it first.
		for (int i = 0; i < vs.length; i++){
				
				if (vs[i] != null && vs[i].size() > 0)
					((CountHash)vs[i].get(0)).print();
		}
		
		Util.verbose = false;
		
	}
	
	
	/**
	 * Copies the repository, the query handle and the filter query into the ranking miner and sets
	 * its ignore flags before g.init runs. On any exception it prints the trace and returns an
	 * empty array.
	 */
	public Vector[] start(MiningConfig config){
			
		GoogleRanking g = ((GoogleRanking)miner_);
		
		level = config.level_;
		
		g.mypql_ = pql_;
		
		g.repolocation = config.repolocation;
		
		g.filterquery_ = config.exquerystring_;
		
		
		if (config.groups!=null)
			g.getGroups(config.groups);
		
		if (config.ignore_ == MiningConfig.INCLUDE_LIBRARY){
			g.relation_.ignorejava = true;
		}

		if (config.ignore_ == MiningConfig.INCLUDE_NOTHING){
			g.relation_.ignorejava = true;
			g.relation_.ignorebinary = true;
		}
		
		g.init();
		
		try {
			
			if (config.partition_){
				
				return mineWithPartitions(config);
				
			} else {
				// Clearing the selection makes a single mine run cover every type rather than one
				// partition.
				g.setSelected(null);	
				
				return new Vector[]{mine(config)};	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new Vector[0];
		
		
	}
	
	public IMiner getMiner(){
		return miner_;
	}
	
	
	/**
	 * Splits the types into islands using SimpleScoring over the backward call map, then mines
	 * each island separately. Returns one Vector per island, in island order.
	 */
	public Vector[] mineWithPartitions(MiningConfig config){
		
		
		miner_.setMiningTarget(pql_);
		
		SimpleScoring s =new SimpleScoring();
		if (config.level_ == 8){
			s.methodlevel_ = true;
		}	
		
		s.loose = true;
		
		s.pql_ = pql_;
		s.callmatrix = miner_.getBackwardCallMap();
		s.table_ = miner_.getNames();
		s.nativetypes = ((GoogleRanking)miner_).nativetypes_;
		
		// Loose scoring is turned off at level 0 and also when the name table holds fewer than 50
		// names.
		if (config.level_ == 0)
			s.loose = false;
		
		if (s.table_.getAllNames().length <50)
			s.loose = false;
		
		
		HashSet[] partitions = s.findIslands();	
		
		Vector effectives = new Vector();
		
		for (int i =0 ;i<partitions.length;i++){
				Vector v = null;
				// Islands of 5 or fewer types are not mined, but they still get an empty Vector so
				// that ranks[i] stays aligned with partitions[i].
				if (partitions[i].size() <=5)
					v = new Vector();	
				else {
					// reset then setSelected must come before mine so that the run only sees this
					// island.
					miner_.reset();
					miner_.setSelected(partitions[i]);
					
					config.partitionsize_ = partitions[i].size();
					
					v = mine(config);	
					if (v == null)
						v = new Vector();


				}	
				
				effectives.add(v);
		}
		
		Vector[] ranks = new Vector[effectives.size()];
		effectives.copyInto(ranks);
	
		for (int i =0 ;i< ranks.length; i++){
			Util.log("Partition : "+(i+1)+" consists of "+partitions[i].size()+" types:");
			Util.log(partitions[i].toString());
			int size = 0;
			String types = "";
			if (ranks[i].size()>0){
				// Verbose is switched on only around this print, so the per-partition mining stays
				// quiet.
				Util.verbose = true;
				((CountHash)ranks[i].get(0)).print();	
				Util.verbose = false;
			}
		}
		
		
		
		return ranks;
	}
	
	/**
	 * Returns [cc ranking, main ranking] as sorted CountHashes. It returns null when there are no
	 * main types, and also at level 0, where it only prints both rank lists.
	 */
	public Vector mine(MiningConfig config){
		
		miner_.mine();
		
	
		String[] allnames = miner_.getCCTypes().getAllNames();
		HashSet main = new HashSet();
		HashSet cc = new HashSet();
	
		CountHash ccs = miner_.getCCTypes();
		CountHash mains = miner_.getMainTypes();
		
		Util.log("");
		Util.log("");
		Util.log("");
		for (int i =0; i < allnames.length;i++){
			Util.log(allnames[i]+":"+mains.getRank(allnames[i])+":"+ccs.getRank(allnames[i]));
		}
		
		Vector v = new Vector();
		
		CountHash mainranks = ((GoogleRanking)miner_).mainrank_;
		CountHash ccranks = ((GoogleRanking)miner_).ccrank_;
		
		// Raw mode reads config_ rather than the config argument and returns the miner's
		// unfiltered rank tables.
		if (config_.raw) {
			mainranks.sort();
			ccranks.sort();
			v.add(ccranks);
			v.add(mainranks);
			return v;
		}
		
		if (mains.size() == 0){
			return null;
		}
		
		
		
		String[] mainnames = mains.getAllNames();
		String[] ccnames = ccs.getAllNames();
		
		if (config.level_ == 0){
			
			CountHash veryhighcc = new CountHash();
			
			for (int i = 0; i < mainnames.length; i++){
				System.out.println(mainnames[i]+":"+mains.getRank(mainnames[i]));
			}
			
			for (int i = 0; i < ccnames.length; i++){
				System.out.println(ccnames[i]+":"+ccs.getRank(ccnames[i]));
			}
			return null;
		}
		
		
	
		fill(config, ccs, mains, main, false,((GoogleRanking)miner_).rawmainranks);
		
		HashSet heterocc = new HashSet();
		
		// The selection bits are tested independently: DIRECT fills cc by rank ratio, and INDIRECT
		// adds non-main types related to main ones, widened by hierarchy except at level 8.
		if ((MiningConfig.DIRECT&config.selection_)>0)
			fill(config, ccs, mains, cc, true,((GoogleRanking)miner_).rawccranks);
		
		if (((config.selection_)&MiningConfig.INDIRECT)>0){
			getHeterogeneousCC(main, heterocc);
			
			if (config.level_!= 8)
				heterocc.addAll(expand(pql_, heterocc));
			
			filter(main,heterocc);
			
			
		}

		
		int selection_ = config.selection_;
		
		
		cc.addAll(heterocc);
		
		Util.log("expanded cc types are "+cc.toString());
		Util.log("expanded main types are "+main.toString());
		
		CountHash results = new CountHash();
		
		for (Iterator it = cc.iterator(); it.hasNext();){
			String name = it.next().toString();
			results.put(name,ccs.getRank(name));
		}
		
		results.sort();
		int total = cc.size();
	
		String[] names = results.getAllNames();
		for (int i = 0; i< names.length; i++){
			// After sorting, each cc rank is replaced by its position 1..n in sorted order, while
			// main results keep their rank values.
			results.put(names[i], i+1);
		}
		
		CountHash mainresults = new CountHash();
		
		for (Iterator it = main.iterator(); it.hasNext();){
			String name = it.next().toString();
			mainresults.put(name,mains.getRank(name));
		}		
		
		mainresults.sort();
		
		
		v.add(results);
		v.add(mainresults);
		
		return v;
	}
	


	/**
	 * Walks the names in reverse stored order and adds a type when its own-side rank divided by
	 * its other-side rank exceeds confidence_. Example: main rank 0.6 over cc rank 0.2 gives 3,
	 * which passes a confidence of 2.
	 */
	private void fill(MiningConfig config, CountHash ccs, CountHash mains, HashSet tobefilled,boolean cc, CountHash rawranks){
		String[] names;
		
		if (cc)
			names = ccs.getAllNames();
		else
			names = mains.getAllNames();
		
		for (int i = 0; i < names.length; i++){
			
			String type = names[names.length-i-1];
			
			double ratio = 0;
			
			if (!cc)
				ratio = mains.getRank(type)/ccs.getRank(type);
			else
				ratio = ccs.getRank(type)/mains.getRank(type);
			
			// Main types are also capped at mains.size()/2 with integer division: 7 main names
			// allow at most 3.
			if (ratio > config.confidence_ && (cc || (!cc && tobefilled.size() < mains.size()/2)))
				tobefilled.add(type);
		}
		
		
	}
	
	/**
	 * For each root, weights the cc vector by the root's row of maintransition and records
	 * sum/mainvector[num] when it exceeds 1: a sum of 0.6 against 0.4 stores 1.5.
	 */
	private void processRoot(CountHash rootranks, CountHash leafranks, HashSet main,double[] mainvector, double[][] maintransition, double[] ccvector, double[][] cctransition, HashSet roots, HashSet leaves){
		
		for (Iterator it = roots.iterator();it.hasNext();){
			String type = it.next().toString();
			
			int num = miner_.getNames().getNumber(type);
			
			double sum = 0;
			
			for (int i = 0; i < maintransition.length; i++){
				sum+=maintransition[num][i]*ccvector[i];					
			}
			
			if (sum/mainvector[num] > 1){
				System.out.println("root :"+type);
				System.out.println("\t before "+ccvector[num]+"after: "+sum+" main"+mainvector[num]);
				
				rootranks.put(type, (sum/mainvector[num]));
			}			
		}
		
	}
	
	/**
	 * Mirror of processRoot for leaves, using cctransition against the main vector; a ratio of
	 * exactly 1 is also kept.
	 */
	private void processLeaf(CountHash leafranks, double[] mainvector,double[] ccvector, double[][]cctransition, HashSet leaves){
		
		
		for (Iterator it = leaves.iterator();it.hasNext();){
			String type = it.next().toString();
			
			int num = miner_.getNames().getNumber(type);
			
			double sum = 0;
			
			for (int i = 0; i < cctransition.length; i++){
				sum+=cctransition[num][i]*mainvector[i];				
			}
			
			if (sum/ccvector[num] >=1){
				System.out.println("leaf :"+type);
				System.out.println("\t before "+mainvector[num]+"after: "+sum+" cc "+ccvector[num]);
				
				leafranks.put(type, sum/ccvector[num]);
			}
		}		
	}
	
	/**
	 * When the miner has a selection, types outside it are dropped through Iterator.remove;
	 * afterwards any type in main is removed from cc so the two sets end disjoint.
	 */
	private void filter(HashSet main, HashSet cc){
		for (Iterator it = main.iterator();it.hasNext();){
			String type = it.next().toString();
			if (miner_.getSelected() != null){
				if (!miner_.getSelected().contains(type))
					it.remove();
			}
		}
		
		for (Iterator it = cc.iterator();it.hasNext();){
			String type = it.next().toString();
			if (miner_.getSelected() != null){
				if (!miner_.getSelected().contains(type))
					it.remove();
			}
		}
		
		for (Iterator it = main.iterator();it.hasNext();){
			String type = it.next().toString();
			if (cc.contains(type)){
				cc.remove(type);
			}
		}
		
	}
	
	/**
	 * Prints, for each root, its row of maintransition weighted once by the cc vector and once by
	 * the main vector.
	 */
	private void getWeightsForEdges(double[] mainvector,double[][] maintransition,double[] ccvector,HashSet roots){
		for (Iterator it = roots.iterator();it.hasNext();){
			String type = it.next().toString();
			
			System.out.print("leaves "+type+" cc weight: ");
			
			int num = miner_.getNames().getNumber(type);
			
			double sum = 0;
			
			for (int i = 0; i < maintransition.length; i++){
				sum+=maintransition[num][i]*ccvector[i];					
			}
			
			System.out.print(sum);
			System.out.print(" main weight: ");
			
			sum = 0;
			
			for (int i = 0; i < maintransition.length; i++){
				sum+=maintransition[num][i]*mainvector[i];					
			}
			System.out.print(sum);
		}
	}
	
	
	private int countCommon(HashSet main, HashSet v){
		int count = 0;
		
		for (Iterator t = v.iterator(); t.hasNext();){
			if (main.contains(t.next()))
				count++;
		}
		
		return count;	
	}
	
	/**
	 * Adds every type related to a main type through the miner's relation table that is not itself
	 * a main type; relation_.get must return an array for each main type.
	 */
	private void getHeterogeneousCC(HashSet main, HashSet newcctypes){
		
		for ( Iterator it = main.iterator(); it.hasNext();){
			String[] s = ((GoogleRanking)miner_).relation_.get(it.next().toString());
			
			for (int i = 0; i < s.length; i++){
				if (!main.contains(s[i]) )
					newcctypes.add(s[i]);
			}
			
		}
	}

	
	
	/**
	 * Treats matrix as square. Roots are the indices whose column sums to 0 and leaves are those
	 * whose row sums to 0, so a column with 1 and -1 also counts as a root.
	 */
	private void getRootLeaves(short[][] matrix, NumericalNameTable table, HashSet roots, HashSet leaves){
		
		
		
		for (int i = 0; i < matrix.length;i++){
			int sum = 0;
			for (int j = 0; j < matrix.length; j++){
				sum+=matrix[j][i];
			}
			if (sum == 0){
				String type = table.getName(i);
				roots.add(type);
				}
		}
		
		for (int i = 0; i < matrix.length;i++){
			int sum = 0;
			for (int j = 0; j < matrix.length; j++){
				sum+=matrix[i][j];
			}
			if (sum == 0){
				String type = table.getName(i);
				leaves.add(type);
				}
		}
		
		
		
	}
	
}
