/*
 * Holds the options of one mining run and parses them from a command-line style string of "-option
 * value" pairs. Each parsing constructor ends in init, which keeps the raw string in settingline
 * and sets the matching fields. Unrecognised option names are passed over, a bad value prints a
 * message and keeps the default, and an option with no value ends the process. setScopingQuery
 * turns a query string into the include or exclude fingerprint that MiningUtil.filteredOut
 * applies, and it needs pql assigned first. toString rebuilds a readable form from settingline.
 */
package pam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import pql.IPQL;

import prism.framework.PrismFingerprint;
import prism.framework.Util;

public class MiningConfig implements Serializable{
  public static final int DIRECT = 1;
  public static final int INDIRECT = 2;
  public static final int HYBRID = 3;

  public static final int NATURAL = 1;
  public static final int DIFF = 2;

  public static final int INCLUDE_LIBRARY = 1;
  public static final int INCLUDE_ALL = 2;
  public static final int INCLUDE_NOTHING = 3;

  public static final String PHONY = ".phony"; 
  public static final String IGNORE = ".ignore";

  public static final String PG = "pagerank";
  public static final String KB = "kleinberg";
  
  //experiments related properties
  public int selection_ = DIRECT; //direct bias, indirect bias, hybrid bias
  public int mode_ = DIFF;  //natural partial or differential partial
  public int ignore_ = 0; // just java, included libraries, or all
  public int level_ = 2; //method vs. class recommendation 
  /**
   * Set by the qualify option to 2 (class), 1 (package), 256 (group) or 0 (component), the same
   * codes the level option uses and MiningUtil.sameLevel switches on.
   */
  public int qualification_ = 2; //class, package, group or component
  public int partitionsize_;
  public boolean biased_ = true; // biased or random partition
  public boolean partition_ = false; // partition or commit graph
  public boolean raw = true;
  public String engine_ = PG; //ranking algorithm PageRank or KleinBerg
  public boolean verbose = false; //display information or not
  
  //computation related properties
  public double confidence_ = 1.9; //the limit to determines the relations
  
  //filter related properties
  public PrismFingerprint excludequery_;
  public PrismFingerprint includequery_;
  public String exquerystring_;
  public String inquerystring_;
  public String workingdir_;
  /**
   * Stays null unless the group option is given; if its file cannot be read the table is left
   * empty rather than null, and MiningUtil.strToDefinition then finds no group names in it.
   */
  public Properties groups;
  
  public String name;
  
  /**
   * Transient, so it is not serialized and must be assigned again on a deserialized copy before
   * setScopingQuery is called.
   */
  public transient IPQL pql;
  public String repolocation;
  public double getConfidence() {
	  return confidence_;
  }
  
  public MiningConfig(){
  }
    
  public MiningConfig(String[] args) {
	this();
	String arg = "";
	// Starts at 1, so args[0] is never read as an option; {"x", "-level", "method"} becomes
	// "-level method " before parsing.
	for (int i = 1; i < args.length; i++) {
		arg += args[i] + " ";
	}
	init(arg);
  }

  private void init(String arg) {
     settingline = arg;
     // Splitting on every hyphen means a value cannot contain one; "-confidence 2.5 -level method
     // " gives tokens "", "confidence 2.5 " and "level method ", and the text before the first
     // hyphen is skipped.
     String[] tokens = arg.split("-");
     for (int i = 1; i < tokens.length; i++) {
         String[] pair = tokens[i].split(" ");
         // split drops trailing empty strings, so "level " yields a single element and the run
         // exits here; only the first word after the option name is read as its value.
         if(pair.length < 2){
           System.out.println("Missing value to option: " +	pair[0]);
           System.exit(0);
         }
         if (pair[0].equals("confidence")) {
            confidence_ = Double.parseDouble(pair[1]);
         }
         if (pair[0].equals("verbose")) {
            // Sets the shared Util.verbose flag, not this object's verbose field.
            if(pair[1].equals("true")) Util.verbose = true;
            else if (pair[1].equals("false")) Util.verbose = false;
            else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]);
         }
         if (pair[0].equals("engine")) {
            engine_ = pair[1];
         }
         if (pair[0].equals("biased")) {
        	if(pair[1].equals("yes")) biased_ = true;
        	else if(pair[1].equals("no")) biased_ = false;
        	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("partition")) {
          	if(pair[1].equals("true")) partition_ = true;
          	else if(pair[1].equals("false")) partition_ = false;
          	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("qualify")) {
         	if(pair[1].equals("class")) qualification_ = 2; 
         	else if(pair[1].equals("package")) qualification_ = 1; 
         	else if(pair[1].equals("group")) qualification_ = 256;
         	else if(pair[1].equals("component")) qualification_ = 0;
         	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("group")) {
         	groups = new Properties();
         	try {
				groups.load(new FileInputStream(new File(pair[1])));
			} catch (FileNotFoundException e) {
				System.err.println("Cannot find the configuration file " + pair[1]);
			} catch (IOException e) {
				System.err.println("Cannot open the configuration file " + pair[1]);
			}
         }
         if (pair[0].equals("xbinary")) {
        	// Only INCLUDE_LIBRARY and INCLUDE_NOTHING can be chosen here; without this option
        	// ignore_ stays 0.
        	if(pair[1].equals("java")) ignore_ = INCLUDE_LIBRARY;
        	else if(pair[1].equals("all")) ignore_ = INCLUDE_NOTHING;
        	else  System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("ranktype")) {
        	if(pair[1].equals("natural")) mode_ = NATURAL;
        	else if(pair[1].equals("diff")) mode_ = DIFF;
        	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("mode")) {
        	if(pair[1].equals("direct")) selection_ = DIRECT;
        	else if(pair[1].equals("indirect")) selection_ = INDIRECT;
        	else if(pair[1].equals("hybrid")) selection_ = HYBRID;
        	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
         if (pair[0].equals("level")) {
        	if(pair[1].equals("component")) level_ = 0;
        	else if(pair[1].equals("class")) level_ = 2;
        	else if(pair[1].equals("method")) level_ = 8;
        	else if(pair[1].equals("group")) level_ = 256;
        	else System.out.println("Invalid value" + pair[1] + " for option " + pair[0]); 
         }
     }
  }

  public MiningConfig(String line) {
      init(line);
  }


  public String settingline;

  /**
   * Wraps the query as "match <query>;" and keeps only the fingerprint of the parsed result,
   * replacing any earlier filter of the same kind.
   */
  public void setScopingQuery(String query, boolean include) {
	 PrismFingerprint fp = pql.parseQuery("match "+query+";").getFingerprint();
	 if(include) includequery_ = fp;
	 else excludequery_ = fp;
  }


  @Override
  public String toString(){  
	  // Relies on settingline, which only the parsing constructors set; each word starting with a
	  // hyphen loses it and gains a colon, so "-level method " becomes "level: method ".
	  String[] args = this.settingline.split(" ");
	  String val = "";
	  for(int i = 0; i < args.length; i++){
		  if(args[i].startsWith("-")){
			  args[i] = args[i].substring(1,args[i].length()) + ":";
		  }
		  val += args[i] + " ";
	  }
	  return val;
  }
  
}
