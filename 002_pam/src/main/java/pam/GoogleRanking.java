package pam;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import pql.IPQL;
import pql.PQL;

import prism.error.PrismException;
import prism.framework.NumericalNameTable;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.JMethod;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

/**
 * PageRank over the dependency graph of the types (or methods) of an index. The graph is read
 * through PQL into relation_; amend builds the damped matrix and compute iterates it. The fan-in
 * ranking is held in ccrank_ and the fan-out ranking in mainrank_.
 */
public class GoogleRanking implements IMiner {
	public IPQL mypql_;
	public MiningConfig config_;
	public String repolocation;
	// a full PQL statement whose types are left out of the relation, or null
	public String filterquery_;
	public ConceptHash relation_ = new ConceptHash();
	public NumericalNameTable table_ = new NumericalNameTable();
	public CountHash ch_ = new CountHash();
	public CountHash ccrank_ = new CountHash();
	public CountHash mainrank_ = new CountHash();
	public CountHash rawccranks;
	public CountHash rawmainranks;
	public HashSet nativetypes_ = new HashSet();
	HashSet taggedmain_;
	HashSet taggedcc_;
	HashSet roots = new HashSet();
	HashSet leaves = new HashSet();
	// the matrix built by amend and read by compute
	double[][] callmatrix;
	// the scores of the last compute
	double[] initial;
	protected float damping = 0.85f;
	// true ranks the names that are used (fan-in), false the names that use others (fan-out)
	boolean fanin_;
	private HashSet filtered_ = new HashSet();
	private HashSet selected;

	/**
	 * targetinfo_ has no initializer, so it stays null until a String mining target is set.
	 */
	private String targetinfo_;
	// Each GoogleRanking gets its own PQL instance at construction.
	private PQL pql_ = new PQL();
	// Every instance starts in non-iterative mode.
	private boolean iterative = false;
	private HashSet maintypes;
	private HashSet cctypes;

	public GoogleRanking() {
	}

	public void setMiningConfig(MiningConfig config) {
		config_ = config;
	}

	/**
	 * Loads the relation of the configured level from the index. mypql_, config_ and
	 * filterquery_ must be set; amend and compute are left to the caller.
	 */
	public void init() {
		MiningUtil.relation_ = relation_;
		relation_.biased_ = config_.biased_;
		relation_.qualification_ = config_.qualification_;
		relation_.granularity_ = config_.level_;
		if (config_.ignore_ == MiningConfig.INCLUDE_LIBRARY || config_.ignore_ == MiningConfig.INCLUDE_NOTHING)
			relation_.ignorejava = true;
		if (config_.ignore_ == MiningConfig.INCLUDE_NOTHING)
			relation_.ignorebinary = true;
		nativetypes_.clear();
		PrismFootprint[] fps = getTypes();
		for (int i = 0; i < fps.length; i++) {
			DU du = (DU) fps[i].getFootprint();
			if (du.isNative())
				nativetypes_.add(du.fullName());
		}
		relation_.nativeset.addAll(nativetypes_);
		if (filterquery_ != null) {
			Object o = mypql_.processQuery(filterquery_).getValue();
			if (o instanceof FootprintSet) {
				fps = ((FootprintSet) o).getFootprints();
				for (int i = 0; i < fps.length; i++)
					filtered_.add(fps[i].getFootprint().toString());
				relation_.setGlobalIgnore(filtered_);
			}
		}
		getRelations(true);
	}

	private PrismFootprint[] getTypes() {
		return ((FootprintSet) mypql_.processQuery("match type:\"*..*\";").getValue()).getFootprints();
	}

	/**
	 * Each property is a group: its name and a PQL query whose footprints, taken at type level,
	 * are the members. The relation then treats each group as one name.
	 */
	public void getGroups(Properties groups) {
		for (Enumeration e = groups.keys(); e.hasMoreElements();) {
			String name = e.nextElement().toString();
			Object o = mypql_.processQuery(groups.getProperty(name)).getValue();
			if (!(o instanceof FootprintSet))
				continue;
			PrismFootprint[] fps = ((FootprintSet) o).getFootprints();
			for (int i = 0; i < fps.length; i++)
				relation_.initGroup(name, Util.getScopeAtLevel((SourceElement) fps[i].getFootprint(), 2).fullName());
		}
	}

	/**
	 * Builds relation_ from the native types of the index, unless it is loaded and reload is
	 * false. At class level a type uses the receivers of its calls and field references and the
	 * types of its fields, parameters and return values; at method level (8) a method uses the
	 * methods it calls. Each use counts once.
	 */
	public ConceptHash getRelations(boolean reload) {
		if (!reload && relation_.keys().length > 0)
			return relation_;
		relation_.clear();
		boolean methods = config_.level_ == 8;
		PrismFootprint[] fps = getTypes();
		for (int i = 0; i < fps.length; i++) {
			OODU du = (OODU) fps[i].getFootprint();
			if (!du.isNative())
				continue;
			String from = du.fullName();
			Vector vars = du.getClassVars();
			for (int j = 0; !methods && j < vars.size(); j++)
				relate(from, ((Variable) vars.get(j)).getVarType());
			Method[] ms = du.getMethods();
			for (int j = 0; j < ms.length; j++) {
				if (methods)
					from = ms[j].fullName();
				else {
					relate(from, ms[j].getReturnType());
					String[] args = ms[j].getArgTypes();
					for (int k = 0; k < args.length; k++)
						relate(from, args[k]);
				}
				SentMessage[] calls = ms[j].getSentMessages();
				for (int k = 0; k < calls.length; k++) {
					Method m = methods ? calls[k].getDeclaration() : null;
					relate(from, !methods ? calls[k].getReceiverName() : m != null ? m.fullName() : calls[k].toString());
				}
				SentMessage[] refs = ms[j] instanceof JMethod ? ((JMethod) ms[j]).getFieldRefs() : null;
				for (int k = 0; !methods && refs != null && k < refs.length; k++)
					relate(from, refs[k].getReceiverName());
			}
		}
		return relation_;
	}

	/**
	 * Adds one use of to by from, unless either is ignored, each replaced by its groups.
	 */
	private void relate(String from, String to) {
		if (to == null)
			return;
		if (to.indexOf("[") > 0 && to.indexOf("(") < 0)
			to = to.substring(0, to.indexOf("["));
		try {
			if (relation_.ignore(from) || relation_.ignore(to))
				return;
		} catch (PrismException e) {
			// a name the index cannot resolve is left out
			return;
		}
		String[] f = group(from);
		String[] t = group(to);
		for (int i = 0; i < f.length; i++)
			for (int j = 0; j < t.length; j++)
				relation_.put(f[i], t[j], 1);
	}

	private String[] group(String name) {
		String[] g = relation_.groupFilter(name);
		if (g.length == 1 && g[0].equals(MiningUtil.extractType(name)))
			return new String[] { name };
		return g;
	}

	/**
	 * Numbers the effective names of the relation 0..n-1.
	 */
	protected void fillNameTable() {
		table_.clear();
		String[] keys = relation_.keys();
		for (int i = 0; i < keys.length; i++)
			table_.put(keys[i]);
	}

	/**
	 * Builds the Google matrix over table_: column i spreads the score of name i over the names
	 * it uses (fan-in) or over the names that use it (fan-out), in proportion to the usage counts;
	 * an empty column spreads evenly. Each entry is then damped: d*w/sum + (1-d)/n.
	 */
	public void amend() {
		callmatrix = computeDoubleCallMap(fanin_);
		int n = callmatrix.length;
		for (int i = 0; i < n; i++) {
			double sum = 0;
			for (int j = 0; j < n; j++)
				sum += callmatrix[j][i];
			for (int j = 0; j < n; j++)
				callmatrix[j][i] = (sum == 0 ? damping / n : callmatrix[j][i] * damping / sum) + (1.0 - damping) / n;
		}
	}

	/**
	 * Fifty rounds of x = M x from the uniform vector; the scores go into ch_ under the names of
	 * table_.
	 */
	public void compute() {
		int n = callmatrix.length;
		initial = new double[n];
		double[] inter = new double[n];
		for (int i = 0; i < n; i++)
			initial[i] = 1.0 / n;
		for (int m = 0; m < 50; m++) {
			for (int j = 0; j < n; j++) {
				double sum = 0;
				for (int k = 0; k < n; k++)
					sum += callmatrix[j][k] * initial[k];
				inter[j] = sum;
			}
			double[] temp = initial;
			initial = inter;
			inter = temp;
		}
		for (int i = 0; i < n; i++)
			ch_.put(table_.getName(i), initial[i]);
	}

	/**
	 * The relation over a fresh name table: entry [i][j] is how often name i uses name j, or
	 * with transpose [j][i].
	 */
	public double[][] computeDoubleCallMap(boolean transpose) {
		fillNameTable();
		String[] names = table_.getAllNames();
		double[][] map = new double[names.length][names.length];
		for (int i = 0; i < names.length; i++) {
			String[] used = relation_.get(names[i]);
			for (int k = 0; k < used.length; k++) {
				int j = table_.getNumber(used[k]);
				if (transpose)
					map[j][i] += relation_.getUsage(names[i], used[k]);
				else
					map[i][j] += relation_.getUsage(names[i], used[k]);
			}
		}
		return map;
	}

	/**
	 * As computeDoubleCallMap, with 1 for every use.
	 */
	public short[][] computeShortCallMap(boolean transpose) {
		double[][] map = computeDoubleCallMap(transpose);
		short[][] result = new short[map.length][map.length];
		for (int i = 0; i < map.length; i++)
			for (int j = 0; j < map.length; j++)
				if (map[i][j] != 0)
					result[i][j] = 1;
		return result;
	}

	public void setTaggedMain(HashSet tracked) {
		this.taggedmain_	 = tracked;
	}

	public void setTaggedCC(HashSet tracked) {
		this.taggedcc_	 = tracked;
	}

	public  CountHash getMainTypes() {
		return this.mainrank_;
	}

	public CountHash getCCTypes() {
		return this.ccrank_;
	}

	public  HashSet computeCCTypes(Vector initial) {
		this.fanin_ = true;
		// ch_ now refers to ccrank_ itself, so getRanking and reset act on the fan-in ranking.
		this.ch_ = this.ccrank_;
		return this.cctypes;
	}

	public void reset() {
		// ch_ may be the same object as ccrank_ or mainrank_ after computeCCTypes or
		// computeMainTypes, so clearing it also empties that ranking. ch_, table_, ccrank_,
		// mainrank_, filtered_, roots and leaves must be non-null here.
		this.ch_.clear();
		this.table_.clear();
		this.taggedmain_	 = null;
		this.taggedcc_	 = null;
		this.ccrank_.clear();
		this.mainrank_.clear();
		this.filtered_.clear();
		this.selected = null;
		this.callmatrix = null;
		this.roots.clear();
		this.leaves.clear();
	}

	public void setSelected(HashSet arg) {
		// The selection is stored first and then applied to the relation.
		this.selected = arg;
		this.relation_.select(arg);
	}

	public HashSet getSelected() {
		return this.selected;
	}

	public  HashSet computeMainTypes(  Vector initial) {
		this.fanin_ = false;
		// ch_ now refers to mainrank_ itself, so getRanking and reset act on the fan-out ranking.
		this.ch_ = this.mainrank_;
		return this.maintypes;
	}

	public void mine() {
		//calculate the fan-in ranking
		this.ccrank_ = mineLW(true);
		this.mainrank_ = mineLW(false);

		// The raw ranks are stored before mode 2 replaces ccrank_ and mainrank_ with new objects,
		// so rawccranks and rawmainranks keep the undifferenced scores.
		this.rawccranks = this.ccrank_;
		this.rawmainranks = this.mainrank_;

		// In mode 2 each rank becomes the difference between its fan-in and fan-out score, so the
		// two results are exact negatives. For example, cc 7 and main 3 give cc 4 and main -4.
		// Names are taken from ccrank_ only, so a name present only in mainrank_ is dropped.
		if(this.config_.mode_ == MiningConfig.DIFF){
			String[] all_names = this.ccrank_.getAllNames();
			CountHash tmpccrank = new CountHash();
			CountHash tmpmainrank = new CountHash();
			for(int z=0;z<all_names.length;z++){
				tmpccrank.put(all_names[z], this.ccrank_.get(all_names[z]) - this.mainrank_.get(all_names[z]));
				tmpmainrank.put(all_names[z], this.mainrank_.get(all_names[z]) - this.ccrank_.get(all_names[z]));
			}
			this.ccrank_ = tmpccrank;
			this.mainrank_ = tmpmainrank;
			this.ccrank_.rankSort();
			this.mainrank_.rankSort();
		}

		{
			Util.log("\n\n***********Afferent Ranks**********\n\n*");
			this.ccrank_.print();
			Util.log("\n\n*********** Efferent Ranks***********\n\n");
			this.mainrank_.print();
		}
	}

	private int getFactor() {
		//small static kernel factor determination
		int factor = 3;
		int predefinedMinBorder1 = 1;
		int predefinedMaxBorder1 = 50;

		int predefinedMinBorder2 = 50;
		int predefinedMaxBorder2 = 100;

		int predefinedMinBorder3 = 100;
		int predefinedMaxBorder3 = 500;

		int predefinedMinBorder4 = 500;
		int predefinedMaxBorder4 = 1000;

		int predefinedMinBorder5 = 1000;
		int predefinedMaxBorder5 = 5000;

		int predefinedMinBorder6 = 5000;



		// The bounds below are strict, so a kernel size exactly on a border (1, 50, 100, 500,
		// 1000, 5000), or below 2, keeps the default 3. Other sizes map as follows: 2-49 to 0,
		// 51-99 to 3, 101-499 to 4, 501-999 to 3, 1001-4999 to 1, and above 5000 to 0.
		int sizeOfKernel = this.relation_.keys().length;

		if ((predefinedMinBorder1 < sizeOfKernel)
				&& (sizeOfKernel < predefinedMaxBorder1)) {
			factor = 0;
		}
		if ((predefinedMinBorder2 < sizeOfKernel)
				&& (sizeOfKernel < predefinedMaxBorder2)) {
			factor = 3;
		}
		if ((predefinedMinBorder3 < sizeOfKernel)
				&& (sizeOfKernel < predefinedMaxBorder3)) {
			factor = 4;
		}
		if ((predefinedMinBorder4 < sizeOfKernel)
				&& (sizeOfKernel < predefinedMaxBorder4)) {
			factor = 3;
		}
		if ((predefinedMinBorder5 < sizeOfKernel)
				&& (sizeOfKernel < predefinedMaxBorder5)) {
			factor = 1;
		}
		if (predefinedMinBorder6 < sizeOfKernel) {
			factor = 0;
		}

		return factor;
	}

	private CountHash mineLW(boolean left) {
		//static kernel elimination of maximal outdegree methods
		CountHash result = new CountHash();

		// The factor is the number of top-ranked entries taken out of the relation before the
		// second ranking pass.
		double factor = getFactor();

		CountHash ch = getRankings(left);

		// In raw mode no entries are removed, so the relation is left untouched and the unsorted
		// first pass is returned.
		if (this.config_.raw) {
			return ch;
		}

		String[] names = ch.getAllNames();
		Stack largeccs = new Stack();
		// Precondition: ch must hold at least factor names, since the top entries are read from
		// the end of the array.
		for (int i = 0; i < (factor); i++) {
			largeccs.push(names[names.length - 1 - i]);
			// Entries are removed from the relation before recomputing, so the dominant entries do
			// not skew the scores of the rest.
			this.relation_.remove(names[names.length - 1 - i]);
		}
		ch = getRankings(left);
		ch.rankSort();
		names = ch.getAllNames();
		for (int i = 0; i < names.length; i++) {
			result.put(names[i], ch.getRank(names[i]));
		}

		int rank = names.length;

		// Removed entries are popped in reverse push order, so they rank above every remaining
		// name and keep their original order. For example, with 10 remaining names and factor 3,
		// the third-highest gets 11, the second 12 and the top 13.
		while (!largeccs.empty()) {
			String s = largeccs.pop().toString();
			rank = rank + 1;
			result.put(s, rank);
			// Each removed entry is re-enabled only after the second ranking pass, so later passes
			// see the full relation again.
			this.relation_.enable(s);
		}
		result.sort();
		this.callmatrix = null;
		this.initial = null;
		return result;
	}

	private CountHash getRankings(boolean left) {
		SimpleScoring sc = new SimpleScoring();
		CountHash result = new CountHash();

		//Fan-in or out
		this.fanin_ = left;
		// ch_ is cleared before compute refills it; any ranking that ch_ refers to is emptied as
		// well.
		this.ch_.clear();
		// Only the fan-out pass asks for the relations; init has loaded them, so they keep the
		// selection and the entries removed by mineLW.
		if (left == false) {
			this.getRelations(false);
		}
		this.fillNameTable();
		this.amend();
		this.compute();
		this.callmatrix = null;
		this.ch_.sort();
		String[] names = this.ch_.getAllNames();

		// The scores are copied into a new CountHash so the next pass, which clears ch_, leaves
		// this result intact.
		for (int i = 0; i < names.length; i++) {
			result.put(names[i], this.ch_.get(names[i]));
		}

		result.sort();

		return result;

	}

	private CountHash getRankingsOld(boolean left) {
		SimpleScoring sc = new SimpleScoring();
		CountHash result = new CountHash();
		// Ranks count down from the table size, one per removed type with the lowest score.
		int rank = this.table_.size();

		this.fanin_ = left;

		while (rank > 0) {
			this.ch_.clear();
			this.amend();
			this.compute();

			String type = this.ch_.getBottom().toString(); //worst score
			String[] names = this.ch_.getAllNames();
			this.relation_.remove(type);
			result.put(type, rank--);
			// The loop stops once the rank reaches 2. For example, with 5 types, ranks 5, 4 and 3
			// are assigned here, and the rest get their ranks from ch_ below.
			if (rank == 2) {
				break;
			}
			// The name table is rebuilt on each round except the last, because a type was just
			// removed from the relation.
			this.table_.clear();
		}
		this.ch_.rankSort();
		String[] names = this.ch_.getAllNames();
		rank = names.length;
		for (int i = names.length; i > 0; i--) {
			result.put(names[i - 1], this.ch_.getRank(names[i - 1]));
		}

		result.sort();

		return result;

	}

	private void noniterative(Vector initial) {
		this.amend();
		this.compute();
		return;
	}

	//geter of calledForward map
	public short[][] getForwardCallMap() {
		// true selects the calledForward map; the backward getter below passes false.
		return this.computeShortCallMap(true);
	}

	//getter of the calledFrom map
	public short[][] getBackwardCallMap() {
		return this.computeShortCallMap(false);
	}

	//helper method for call map generation
	public NumericalNameTable getNames() {
		return this.table_;
	}

	public void setMiningTarget(Object target) {
		// A String target becomes the single argument of the PQL init. A PQL target replaces pql_
		// itself. Any other type, or null, leaves the target unchanged.
		if (target instanceof String) {
			this.targetinfo_ = target.toString();
			this.pql_
					.init(new String[] { this.targetinfo_ });
		}
		if (target instanceof PQL) {
			this.pql_ = (PQL) target;
		}
	}

	public CountHash getRanking() {
		// This returns whichever ranking ch_ last referred to: ccrank_, mainrank_ or the working
		// table filled by compute.
		return this.ch_;
	}
}
