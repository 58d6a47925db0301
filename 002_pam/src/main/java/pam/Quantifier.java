/*
 * Evaluates mined crosscutting types against hand-made reference lists of type names. Reference
 * files are read into sets by fill, each entry filtered through ignore. Each driver builds a PQL
 * engine over the repository, wires it into a ranking object and the Miner singleton, and then
 * runs the miner. quantify compares the names the miner returns with the reference set and prints
 * the counts and hit ratios. The static pql_ is shared state: a driver must assign it before
 * quantify runs, because quantify calls isException with it.
 */
package pam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import pql.IPQL;
import pql.PQL;

import prism.framework.Util;
import prism.framework.footprint.FootprintSet;

public class Quantifier {
	public static IPQL pql_;
	
	/**
	 * Adds each line of the file that ignore does not reject. Any I/O failure is printed and
	 * swallowed, so the set may be left partly filled.
	 */
	public static void fill(HashSet set, String filename) {
		try (BufferedReader in = new BufferedReader(new FileReader(new File(filename)))) {
			String s = null;
			while ((s = in.readLine()) != null) {
				if (!ignore(s))			
					set.add(s);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean ignore(String type) {
		// Since && binds tighter than ||, the "_" and "Stub" checks form one clause, and "_" must
		// not be the first character; "Foo_Stub" is dropped but "_Stub" is not. Any name
		// containing "$", "Helper", "Operations" or "Holder" is also dropped.
		if (type.indexOf("_") > 0 && type.indexOf("Stub") >= 0 || type.indexOf("$") >= 0 || 
			type.indexOf("Helper") >= 0 || type.indexOf("Operations") >= 0 || type.indexOf("Holder") >= 0) 
			return true;
		
		return false;
	}
	
	public static void main(String[] args) {
		
		String cp = System.getProperty("java.class.path");
		// The extra jar paths are appended to the class path property before any mining starts.
		cp += File.pathSeparator + "C:\\devuser\\projects\\pqlrelease\\lib\\commons\\commons.jar;" +
				"C:\\devuser\\projects\\pqlrelease\\lib\\asm\\asm-aj.jar;" +
				"C:\\devuser\\projects\\pqlrelease\\org.eclipse.jdt.core\\jdtcore-for-aspectj.jar";
		System.setProperty("java.class.path", cp);
		
		single(args);
	}
	
	/**
	 * Runs the rolling confidence evaluation for every rank type and mode combination.
	 */
	private static void combination(String[] args) {
		String s = "-level class -biased yes -partition false -qualify class -confidence 0.8 -verbose false -xbinary all";
		for (int kind = 0; kind < 2; kind++) {
			String skind = s + " -ranktype " + (kind == 0 ? "natural" : "diff");
			for (int mode = 0; mode < 3; mode++) {
				String smode = skind + " -mode " + (mode == 0? "direct" : (mode == 1? "indirect" : "hybrid"));
				System.out.println(smode);
				MiningConfig config = new MiningConfig(smode);
				config.workingdir_ = "/home/devuser/temp";
				config.exquerystring_ = "match type:\"*..*$*\";";
				config.raw = false;
				config.repolocation = args[0];
				rollingconfidence(args[0], args[1], args[2], config);
			}			
		}
	}
	
	/**
	 * Mines with one fixed configuration (diff ranking, hybrid mode); only args[0], the
	 * repository, is used.
	 */
	private static void single(String[] args) {
		String s = "-level class -biased yes -partition false -qualify class -confidence 0.8 -verbose true -xbinary all";
		String skind = s + " -ranktype diff -mode hybrid";
		MiningConfig config = new MiningConfig(skind);
		config.workingdir_ = "/home/devuser/temp";
		config.exquerystring_ = "match type:\"*..*$*\";";
		config.raw = false;
		config.repolocation = args[0];
		doMining(args[0], config);		
	}
	
	private static void rollingconfidence(String repo, String aspectref, String mainref, MiningConfig config) {
		pql_ = new PQL();
		GoogleRanking g = new GoogleRanking();
		g.mypql_ = pql_;
		g.config_ = config;
		pql_.init(new String[] {repo});
		Util.verbose = false;
		g.repolocation = repo;
		Miner miner = Miner.getInstance();
		config.pql = pql_;
		miner.init(g, config);
		HashSet aspects = new HashSet();
		HashSet main = new HashSet();
		
		fill(aspects, aspectref);
		fill(main, mainref);
		Iterator it = main.iterator();
		
		
		// it.remove() is used so that entries can be dropped from main while it is being iterated
		// without a ConcurrentModificationException. Interfaces, and names containing "Operations"
		// after the first character, move to the reference aspects; exception types are discarded.
		while (it.hasNext()) {
			String t = it.next().toString();
			if (t.indexOf("Operations") > 0 || MiningUtil.isInterface(pql_, t)) {
				it.remove();
				aspects.add(t);
			}
			else
				if (isException(pql_, t))
					it.remove();
		}
		
		// The confidence starts from the value the config holds. It rises by 0.1 until it passes
		// 2, then by 1, and the loop stops at 20; every step reruns the full mining.
		while (config.confidence_ < 20) {
			doWork(pql_, miner, config, aspects, main);
			if (config.confidence_ > 2)
				config.confidence_ = config.confidence_ + 1;
			else
				config.confidence_ = config.confidence_ + 0.1;
		}
	}
	
	private static void computeQuantification(String repo, String aspectref, String mainref, MiningConfig config) {
		pql_ = new PQL();
		GoogleRanking g = new GoogleRanking();
		g.mypql_ = pql_;
		g.config_ = config;
		pql_.init(new String[] {repo});
		g.repolocation = repo;
		Miner miner = Miner.getInstance();
		config.pql = pql_;
		miner.init(g, config);
		HashSet<String> aspects = new HashSet<String>();
		HashSet<String> main = new HashSet<String>();
		
		fill(aspects, aspectref);
		fill(main, mainref);
		Iterator it = main.iterator();
		
		while (it.hasNext()) {
			String t = it.next().toString();
			if (MiningUtil.isInterface(pql_, t)) {
				it.remove();
				aspects.add(t);
			}
			else
				if (isException(pql_,t))
					it.remove();
		}
		
		doWork(pql_, miner, config, aspects, main);		
	}
	
	private static void doMining(String repo, MiningConfig config) {
		pql_ = new PQL();
		GoogleRanking g = new GoogleRanking();
		g.mypql_ = pql_;
		g.config_ = config;
		pql_.init(new String[] {repo});
		g.repolocation = repo;
		Miner miner = Miner.getInstance();
		config.pql = pql_;
		miner.init(g, config);
		HashSet aspects = new HashSet();
		HashSet main = new HashSet();
		miner.getMiner().reset();
		// Element 0 of the first vector holds the crosscutting ranking and element 1 the main
		// ranking, printed here under those labels.
		Vector [] v = miner.start(config);
		
		CountHash ch = (CountHash)v[0].get(0);
		CountHash main2 = (CountHash)v[0].get(1);
		System.out.println("cc types are :");
		ch.print();
		System.out.println("main types are :");
		main2.print();
	}
	
	private static void doWork(IPQL pql, Miner miner, MiningConfig config, HashSet<String> aspects, HashSet<String> main) {
		HashSet<String> aspectresults = new HashSet<String>();
		HashSet mainresults = new HashSet();
		miner.getMiner().reset();
		Vector [] v = miner.start(config);
		miner.getMiner().getCCTypes();
		Iterator it = aspects.iterator();

		String s;
		// Reference types that are exceptions are put into the results up front, so they count as
		// hits and are never reported as missed.
		while (it.hasNext()) {
			s = it.next().toString();
			if (isException(pql, s)) {
				aspectresults.add(s);
			}
		}
		
		// aspectresults builds up across the vectors, so each non-empty vector prints one line of
		// statistics that also includes the names from earlier vectors.
		for (int i = 0; i < v.length; i++) 
			if (v[i].size() > 0) {
				CountHash ccrank = (CountHash)v[i].get(0);
				ccrank.print();
				CountHash mainrank = (CountHash)v[i].get(1);
				String [] names = mainrank.getAllNames();
				for (int j = 0; j < names.length; j++) {
					if (!ignore(names[j]))
						mainresults.add(names[j]);
				}
				names = ccrank.getAllNames();
				for (int j = 0; j < names.length; j++) {
					if (!ignore(names[j]))
						aspectresults.add(names[j]);
				}
				quantify(aspectresults, aspects);
			}
	}
	
	public static boolean isException(IPQL pql, String type) {
		// Returns true if any footprint the query returns has "Exception" in its text. With no
		// footprints, it returns false.
		FootprintSet s = (FootprintSet)pql.processQuery("match type:\"" + type + "-\";").getValue();
		for (int i = 0; i < s.getFootprints().length; i++)  
			if (s.getFootprints()[i].toString().indexOf("Exception") >= 0)
				return true;
		return false;
	}
	
	private static void calculate(PQL pql, CountHash ch, HashSet aspects) {
		HashSet minedcc = new HashSet();
		String [] allnames = ch.getAllNames();
		for (int i = 0; i < allnames.length; i++) 
			minedcc.add(allnames[i]);
		HashSet set = quantify(minedcc, aspects);
			
		
		Iterator it = set.iterator();
		
		while (it.hasNext()) {
			String type = it.next().toString();	
			// Strips every array suffix before querying: both "Foo[]" and "Foo[][]" become "Foo".
			if (type.endsWith("[]"))
				type = type.substring(0, type.indexOf("["));
			FootprintSet s = (FootprintSet)pql.processQuery("match type:\"" + type + "\";").getValue();
			if (s.getFootprints().length == 0) {
			}			
		}
		
		// for each cc, verify 
		Iterator aspectIt = aspects.iterator();
		while (aspectIt.hasNext()) {
			String type = aspectIt.next().toString();
			if (!minedcc.contains(type)) {			
				// Reference types the miner did not produce are logged as "Can't find" if the
				// repository has no such type, and otherwise as "failed to find".
				FootprintSet s = (FootprintSet)pql.processQuery("match type:\"" + type + "\";").getValue();
				if (s.getFootprints().length == 0)
					Util.log("Can't find " + type);
				else
					Util.log("failed to find :" + type + ":");
				try {
					if (s.getFootprints().length == 0)
						;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * A query name counts as a hit if it is in the reference set or is an exception type. Names
	 * that are not hits are logged and returned. It prints the reference size, the query size,
	 * hits/query and hits/reference. For example, with 10 reference names, 8 query names and 6
	 * hits it prints 10, 8, 0.75 and 0.6. An empty query gives NaN or Infinity from the double
	 * division.
	 */
	public static HashSet quantify(HashSet<String> query, HashSet<String> reference) {
		int hits = 0;
		Iterator it = query.iterator();
		HashSet set = new HashSet();
		while (it.hasNext()) {
			String s = it.next().toString();
			if (reference.contains(s) || isException(pql_, s))
				hits++;
			else {
				Util.log("Error on: " + s);
				set.add(s);
			}
		}
		System.out.print(reference.size() + "\t");
		System.out.print(query.size() + "\t");
		System.out.print( (double)hits / (double)query.size()+ "\t ");
		System.out.print( (double)hits / (double)reference.size() + "\n");		
		// Every reference name that is absent from the query is logged as missed.
		it = reference.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (!query.contains(o))
				Util.log("Missed : " + o.toString());
		}
		
		return set;
	}
}
