package pam;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

import pql.PQL;

import prism.framework.NumericalNameTable;
import prism.framework.Util;

/**
 * Singleton aspect that makes GoogleRanking an IMiner and adds its ranking fields and methods. The
 * fan-in ranking is held in ccrank_ and the fan-out ranking in mainrank_.
 */
@Aspect
@ajcPrivileged
public class RankingMiner {
	// the static initialization of aspects;
	static private Throwable initFailureCause;

	static {
		// A failure while creating the singleton is kept rather than thrown, so class loading
		// still succeeds.
		try {
			postClinit();
		} catch (Throwable e) {
			// This cause is later attached to the NoAspectBoundException thrown by aspectOf.
			initFailureCause = e;
		}
	}

	// GoogleRanking implements IMiner
	@ajcDeclareParents

	(
	targetTypePattern = "pam.GoogleRanking",
	parentTypes = "pam.IMiner",
	isExtends = false)
	void ajc$declare_parents_1() {
	}

	/**
	 * targetinfo_ has no initializer, so it stays null until a String mining target is set.
	 */
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "targetinfo_",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_GoogleRanking$targetinfo_(GoogleRanking that) {
	}

	public static String ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$targetinfo_(GoogleRanking that) {
		return that.ajc$interField$pam_RankingMiner$targetinfo_;
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$targetinfo_(GoogleRanking that,
			String value) {
		that.ajc$interField$pam_RankingMiner$targetinfo_ = value;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "pql_",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_GoogleRanking$pql_(GoogleRanking that) {
		// Each GoogleRanking gets its own PQL instance at construction.
		ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$pql_(that, new PQL());
	} 

	public static PQL ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$pql_(GoogleRanking that) {
		return that.ajc$interField$pam_RankingMiner$pql_;
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$pql_(GoogleRanking that,
			PQL pql) {
		that.ajc$interField$pam_RankingMiner$pql_ = pql;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "iterative",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_GoogleRanking$iterative(GoogleRanking that) {
		// Every instance starts in non-iterative mode.
		ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$iterative(that, false);
	}

	public static boolean ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$iterative(GoogleRanking that) {
		return that.ajc$interField$pam_RankingMiner$iterative;
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$iterative(GoogleRanking that,
			boolean value) {
		that.ajc$interField$pam_RankingMiner$iterative = value;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "maintypes",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_GoogleRanking$maintypes(GoogleRanking that) {
	}

	public static HashSet ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$maintypes(GoogleRanking that) {
		return that.ajc$interField$pam_RankingMiner$maintypes;
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$maintypes(GoogleRanking that,
			HashSet value) {
		that.ajc$interField$pam_RankingMiner$maintypes = value;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "cctypes",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_GoogleRanking$cctypes(GoogleRanking that) {
	}

	public static HashSet ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$cctypes(GoogleRanking that) {
		return that.ajc$interField$pam_RankingMiner$cctypes;
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$cctypes(GoogleRanking that,
			HashSet value) {
		that.ajc$interField$pam_RankingMiner$cctypes = value;
	}

	@ajcITD

	(
	targetType = "pam.IMiner",
	name = "rawccranks",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_IMiner$rawccranks(IMiner that) {
	}

	// interface fields are reached through the accessors woven into the implementors
	public static CountHash ajc$interFieldGetDispatch$pam_RankingMiner$pam_IMiner$rawccranks(IMiner that) {
		// Interface fields are reached through the accessors woven into each implementor.
		return that.ajc$interFieldGet$pam_RankingMiner$pam_IMiner$rawccranks();
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_IMiner$rawccranks(IMiner that, CountHash value) {
		that.ajc$interFieldSet$pam_RankingMiner$pam_IMiner$rawccranks(value);
	}

	@ajcITD

	(
	targetType = "pam.IMiner",
	name = "rawmainranks",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interFieldInit$pam_RankingMiner$pam_IMiner$rawmainranks(IMiner that) {
	}

	public static CountHash ajc$interFieldGetDispatch$pam_RankingMiner$pam_IMiner$rawmainranks(IMiner that) {
		return that.ajc$interFieldGet$pam_RankingMiner$pam_IMiner$rawmainranks();
	}

	public static void ajc$interFieldSetDispatch$pam_RankingMiner$pam_IMiner$rawmainranks(IMiner that, CountHash value) {
		that.ajc$interFieldSet$pam_RankingMiner$pam_IMiner$rawmainranks(value);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setTaggedMain",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$setTaggedMain(GoogleRanking that, HashSet tracked) {
		that.taggedmain_	 = tracked;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setTaggedMain",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$setTaggedMain(GoogleRanking that, HashSet tracked) {
		that.setTaggedMain(tracked);
	}
	
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setTaggedCC",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$setTaggedCC(GoogleRanking that, HashSet tracked) {
		that.taggedcc_	 = tracked;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setTaggedCC",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$setTaggedCC(GoogleRanking that, HashSet tracked) {
		that.setTaggedCC(tracked);
	}
	
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getMainTypes",
	modifiers = Modifier.PUBLIC)

	public static  CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getMainTypes(GoogleRanking that) {
		return that.mainrank_;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getMainTypes",
	modifiers = Modifier.PUBLIC)

	public static  CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getMainTypes(GoogleRanking that) {
		return that.getMainTypes();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getCCTypes",
	modifiers = Modifier.PUBLIC)

	public static CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getCCTypes(GoogleRanking that) {
		return that.ccrank_;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getCCTypes",
	modifiers = Modifier.PUBLIC)

	public static CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getCCTypes(GoogleRanking that) {
		return that.getCCTypes();
	}
	
	
		@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "computeCCTypes",
	modifiers = Modifier.PUBLIC)

	public static  HashSet ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$computeCCTypes(GoogleRanking that,Vector initial) {
		((GoogleRanking)that).fanin_ = true;
		// ch_ now refers to ccrank_ itself, so getRanking and reset act on the fan-in ranking.
		that.ch_ = that.ccrank_;
		return ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$cctypes(that);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "computeCCTypes",
	modifiers = Modifier.PUBLIC)

	public static  HashSet ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$computeCCTypes(GoogleRanking that,Vector initial) {
		return that.computeCCTypes(initial);
	}
	
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "reset",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$reset(GoogleRanking that) {
		// ch_ may be the same object as ccrank_ or mainrank_ after computeCCTypes or
		// computeMainTypes, so clearing it also empties that ranking. ch_, table_, ccrank_,
		// mainrank_, filtered_, roots and leaves must be non-null here.
		that.ch_.clear();
		that.table_.clear();
		that.taggedmain_	 = null;
		that.taggedcc_	 = null;
		that.ccrank_.clear();
		that.mainrank_.clear();
		GoogleRanking.ajc$privFieldGet$pam_RankingMiner$pam_GoogleRanking$filtered_(that).clear();
		GoogleRanking.ajc$privFieldSet$pam_RankingMiner$pam_GoogleRanking$selected(that, null);
		that.callmatrix = null;
		that.roots.clear();
		that.leaves.clear();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "reset",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$reset(GoogleRanking that) {
		that.reset();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setSelected",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$setSelected(GoogleRanking that, HashSet arg) {
		// The selection is stored first and then applied to the relation.
		GoogleRanking.ajc$privFieldSet$pam_RankingMiner$pam_GoogleRanking$selected(that, arg);
		((GoogleRanking)that).relation_.select(arg);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setSelected",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$setSelected(GoogleRanking that, HashSet arg) {
		that.setSelected(arg);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getSelected",
	modifiers = Modifier.PUBLIC)

	public static HashSet ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getSelected(GoogleRanking that) {
		return GoogleRanking.ajc$privFieldGet$pam_RankingMiner$pam_GoogleRanking$selected(that);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getSelected",
	modifiers = Modifier.PUBLIC)

	public static HashSet ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getSelected(GoogleRanking that) {
		return that.getSelected();
	}


	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "computeMainTypes",
	modifiers = Modifier.PUBLIC)

	public static  HashSet ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$computeMainTypes(GoogleRanking that,  Vector initial) {
		((GoogleRanking)that).fanin_ = false;
		// ch_ now refers to mainrank_ itself, so getRanking and reset act on the fan-out ranking.
		that.ch_ = that.mainrank_;
		return ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$maintypes(that);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "computeMainTypes",
	modifiers = Modifier.PUBLIC)

	public static  HashSet ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$computeMainTypes(GoogleRanking that,  Vector initial) {
		return that.computeMainTypes(initial);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "mine",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$mine( GoogleRanking that) {
		//calculate the fan-in ranking
		((GoogleRanking)that).ccrank_ = ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$mineLW(that, true);
		((GoogleRanking)that).mainrank_ = ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$mineLW(that, false);

		// The raw ranks are stored before mode 2 replaces ccrank_ and mainrank_ with new objects,
		// so rawccranks and rawmainranks keep the undifferenced scores.
		ajc$interFieldSetDispatch$pam_RankingMiner$pam_IMiner$rawccranks(that, that.ccrank_);
		ajc$interFieldSetDispatch$pam_RankingMiner$pam_IMiner$rawmainranks(that, that.mainrank_);

		// In mode 2 each rank becomes the difference between its fan-in and fan-out score, so the
		// two results are exact negatives. For example, cc 7 and main 3 give cc 4 and main -4.
		// Names are taken from ccrank_ only, so a name present only in mainrank_ is dropped.
		if(((GoogleRanking)that).config_.mode_ == 2){
			String[] all_names = ((GoogleRanking)that).ccrank_.getAllNames();
			CountHash tmpccrank = new CountHash();
			CountHash tmpmainrank = new CountHash();
			for(int z=0;z<all_names.length;z++){
				tmpccrank.put(all_names[z], ((GoogleRanking)that).ccrank_.get(all_names[z]) - ((GoogleRanking)that).mainrank_.get(all_names[z]));
				tmpmainrank.put(all_names[z], ((GoogleRanking)that).mainrank_.get(all_names[z]) - ((GoogleRanking)that).ccrank_.get(all_names[z]));
			}
			((GoogleRanking)that).ccrank_ = tmpccrank;
			((GoogleRanking)that).mainrank_ = tmpmainrank;
			((GoogleRanking)that).ccrank_.ajc$privMethod$pam_RankingMiner$pam_CountHash$rankSort();
			((GoogleRanking)that).mainrank_.ajc$privMethod$pam_RankingMiner$pam_CountHash$rankSort();
		}

		{
			Util.log("\n\n***********Afferent Ranks**********\n\n*");
			that.ccrank_.print();
			Util.log("\n\n*********** Efferent Ranks***********\n\n");
			that.mainrank_.print();
		}
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "mine",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$mine( GoogleRanking that) {
		that.mine();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getFactor",
	modifiers = Modifier.PRIVATE)

	public static int ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getFactor(GoogleRanking that) {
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
		int sizeOfKernel = ((GoogleRanking)that).relation_.keys().length;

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

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getFactor",
	modifiers = Modifier.PRIVATE)

	public static int ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getFactor(GoogleRanking that) {
		return that.ajc$interMethodDispatch2$pam_RankingMiner$getFactor();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "mineLW",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$mineLW(GoogleRanking that, boolean left) {
		//static kernel elimination of maximal outdegree methods
		CountHash result = new CountHash();

		// The factor is the number of top-ranked entries taken out of the relation before the
		// second ranking pass.
		double factor = ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getFactor(that);

		CountHash ch = ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getRankings(that, left);

		// In raw mode no entries are removed, so the relation is left untouched and the unsorted
		// first pass is returned.
		if ((((GoogleRanking)that).config_.raw)) {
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
			that.relation_.remove(names[names.length - 1 - i]);
		}
		ch = ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getRankings(that, left);
		ch.ajc$privMethod$pam_RankingMiner$pam_CountHash$rankSort();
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
			that.relation_.enable(s);
		}
		result.sort();
		that.callmatrix = null;
		that.initial = null;
		return result;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "mineLW",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$mineLW(GoogleRanking that, boolean left) {
		return that.ajc$interMethodDispatch2$pam_RankingMiner$mineLW(left);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRankings",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getRankings(GoogleRanking that, boolean left) {
		SimpleScoring sc = new SimpleScoring();
		CountHash result = new CountHash();

		//Fan-in or out
		((GoogleRanking)that).fanin_ = left;
		// ch_ is cleared before compute refills it; any ranking that ch_ refers to is emptied as
		// well.
		that.ch_.clear();
		// Only the fan-out pass reloads the relations before computing.
		if (left == false) {
			((GoogleRanking)that).getRelations(false);
		}
		((GoogleRanking)that).ajc$protectedDispatch$pam_GoogleRanking$fillNameTable();
		((GoogleRanking)that).amend();
		((GoogleRanking)that).compute();
		((GoogleRanking)that).callmatrix = null;
		that.ch_.sort();
		String[] names = that.ch_.getAllNames();

		// The scores are copied into a new CountHash so the next pass, which clears ch_, leaves
		// this result intact.
		for (int i = 0; i < names.length; i++) {
			result.put(names[i], that.ch_.get(names[i]));
		}

		result.sort();

		return result;

	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRankings",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getRankings(GoogleRanking that, boolean left) {
		return that.ajc$interMethodDispatch2$pam_RankingMiner$getRankings(left);
	}
	
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRankingsOld",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getRankingsOld(GoogleRanking that, boolean left) {
		SimpleScoring sc = new SimpleScoring();
		CountHash result = new CountHash();
		// Ranks count down from the table size, one per removed type with the lowest score.
		int rank = that.table_.size();

		((GoogleRanking)that).fanin_ = left;

		while (rank > 0) {
			that.ch_.clear();
			((GoogleRanking)that).amend();
			((GoogleRanking)that).compute();

			String type = that.ch_.getBottom().toString(); //worst score
			String[] names = that.ch_.getAllNames();
			that.relation_.remove(type);
			result.put(type, rank--);
			// The loop stops once the rank reaches 2. For example, with 5 types, ranks 5, 4 and 3
			// are assigned here, and the rest get their ranks from ch_ below.
			if (rank == 2) {
				break;
			}
			// The name table is rebuilt on each round except the last, because a type was just
			// removed from the relation.
			that.table_.clear();
		}
		that.ch_.ajc$privMethod$pam_RankingMiner$pam_CountHash$rankSort();
		String[] names = that.ch_.getAllNames();
		rank = names.length;
		for (int i = names.length; i > 0; i--) {
			result.put(names[i - 1], that.ch_.getRank(names[i - 1]));
		}

		result.sort();

		return result;

	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRankingsOld",
	modifiers = Modifier.PRIVATE)

	public static CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getRankingsOld(GoogleRanking that, boolean left) {
		return that.ajc$interMethodDispatch2$pam_RankingMiner$getRankingsOld(left);
	}
	
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "noniterative",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$noniterative(GoogleRanking that, Vector initial) {
		that.amend();
		that.compute();
		return;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "noniterative",
	modifiers = Modifier.PRIVATE)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$noniterative(GoogleRanking that, Vector initial) {
		that.ajc$interMethodDispatch2$pam_RankingMiner$noniterative(initial);
	}
	
	//geter of calledForward map
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getForwardCallMap",
	modifiers = Modifier.PUBLIC)

	public static short[][] ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getForwardCallMap(GoogleRanking that) {
		// true selects the calledForward map; the backward getter below passes false.
		return that.computeShortCallMap(true);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getForwardCallMap",
	modifiers = Modifier.PUBLIC)

	public static short[][] ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getForwardCallMap(GoogleRanking that) {
		return that.getForwardCallMap();
	}

	//getter of the calledFrom map
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getBackwardCallMap",
	modifiers = Modifier.PUBLIC)

	public static short[][] ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getBackwardCallMap(GoogleRanking that) {
		return (short[][]) that.computeShortCallMap(false);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getBackwardCallMap",
	modifiers = Modifier.PUBLIC)

	public static short[][] ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getBackwardCallMap(GoogleRanking that) {
		return that.getBackwardCallMap();
	}

	//helper method for call map generation
	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getNames",
	modifiers = Modifier.PUBLIC)

	public static NumericalNameTable ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getNames(GoogleRanking that) {
		// The cast throws ClassCastException if table_ is not a NumericalNameTable.
		return (NumericalNameTable) that.table_;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getNames",
	modifiers = Modifier.PUBLIC)

	public static NumericalNameTable ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getNames(GoogleRanking that) {
		return that.getNames();
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setMiningTarget",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$setMiningTarget(GoogleRanking that, Object target) {
		// A String target becomes the single argument of the PQL init. A PQL target replaces pql_
		// itself. Any other type, or null, leaves the target unchanged.
		if (target instanceof String) {
			ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$targetinfo_(that, target.toString());
			ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$pql_(that)
					.init(new String[] { ajc$interFieldGetDispatch$pam_RankingMiner$pam_GoogleRanking$targetinfo_(that) });
		}
		if (target instanceof PQL) {
			ajc$interFieldSetDispatch$pam_RankingMiner$pam_GoogleRanking$pql_(that, (PQL) target);
		}
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "setMiningTarget",
	modifiers = Modifier.PUBLIC)

	public static void ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$setMiningTarget(GoogleRanking that, Object target) {
		that.setMiningTarget(target);
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRanking",
	modifiers = Modifier.PUBLIC)

	public static CountHash ajc$interMethod$pam_RankingMiner$pam_GoogleRanking$getRanking(GoogleRanking that) {
		// This returns whichever ranking ch_ last referred to: ccrank_, mainrank_ or the working
		// table filled by compute.
		return that.ch_;
	}

	@ajcITD

	(
	targetType = "pam.GoogleRanking",
	name = "getRanking",
	modifiers = Modifier.PUBLIC)

	public static CountHash ajc$interMethodDispatch1$pam_RankingMiner$pam_GoogleRanking$getRanking(GoogleRanking that) {
		return that.getRanking();
	}

	public static RankingMiner aspectOf() {
		// The instance is null only when postClinit failed during static initialization.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"pam_RankingMiner", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// This reports false exactly when aspectOf would throw.
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void postClinit() {
		// This is the only place the singleton is created, once per class load.
		ajc$perSingletonInstance = new RankingMiner();
	}

	public static RankingMiner ajc$perSingletonInstance;
}
