/*
 * Sums, for each target listed in relation_, the usage counts from all keys that point to it,
 * leaving out names containing "java.", and keeps the targets whose total exceeds
 * config_.confidence_. compute clears and rebuilds both fanin and result, so it can be rerun after
 * the threshold changes. main sets config_ and calls Miner init and init first, then runs compute
 * for thresholds 5 to 99 in steps of 2, passing each result with the reference set to
 * Quantifier.quantify.
 */
package pam;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import pql.IPQL;
import pql.PQL;

public class FanIn extends GoogleRanking {
     private Hashtable<String, Integer> fanin = new Hashtable<String, Integer>();
     public HashSet<String> result = new HashSet<String>();


   
      public void compute() {
           fanin.clear();
           for (String k : relation_.keys()) {
               String[] vals = relation_.get(k);
               if (vals != null) {
                 for (String v : vals){
                   if (v.indexOf("java.") < 0) {
                       int u = relation_.getUsage(k, v); 
                       // Example: keys a and b both list x with usage 2 and 3, so the fanin of x
                       // is 5.
                       fanin.put(v, fanin.get(v) == null? u: u + fanin.get(v));
                   }  
                 }  
               }     
           }
          result.clear();
          for (String k : fanin.keySet()) {
            // Strict comparison: with confidence 5, a total of exactly 5 is left out.
            if (fanin.get(k) > config_.confidence_) {
                result.add(k); 
            }    
          }  
      }
    

    public static void main(String[] args) {
        PQL q = new PQL();
        q.init(args);
        
      MiningConfig config = new MiningConfig("-level class -biased yes -partition false -qualify class -confidence 1 -verbose false -xbinary all");
      config.pql = q;
        
       
      config.workingdir_ = "/home/user/temp";
      config.repolocation = "/home/user/joborigin.prism";
      Miner m = Miner.getInstance();
      FanIn r = new FanIn();
      r.repolocation = config.repolocation;    
      
       HashSet<String> aspects = new HashSet<String>();
       HashSet<String>main = new HashSet<String>();
       Quantifier.fill(aspects, "reference/jobaspects.txt");
       Quantifier.fill(main, "reference/jobmain.txt");
     
      r.config_ = config;
      
      config.exquerystring_ = "match type:\"*..*$*\";";
       
      // A main name is added to aspects only when it contains "Operations" past index 0 or is an
      // interface.
      for (String t : main) {
          if (t.indexOf("Operations") <=0 && !MiningUtil.isInterface(q, t))
              continue;
          aspects.add(t);
      }
      m.init(r, config);
      r.mypql_ = q;
      r.init();
      Quantifier.pql_ = q;
      for (int i = 5; i <100; i+=2) {
        config.confidence_ = i;
        r.compute();
        Quantifier.quantify(r.result, aspects);
       
      }
      
    }
    /**
     * Drops interfaces and exception types from set in place, removing through the iterator so the
     * loop can go on.
     */
    private static void remove(IPQL pql,HashSet<String> set) {
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String s = it.next();
            if (MiningUtil.isInterface(pql, s)||Quantifier.isException(pql, s))
                it.remove();
        }
    }
    
   
}
