/*
 * Loads a repository into a PQL engine, lists every type matched by "*.*", and for each one
 * gathers what the engine returns for an "around" query on fields matching that type's name. Each
 * type's results go into a FootprintSet named after the type; all the sets are added to one
 * ResultSet, whose text is printed at the end. getEnclosingType runs the per-element queries, and
 * calField drives it, keeping in s the elements already seen.
 */
package pam;

import java.util.HashSet;
import java.util.Iterator;

import pql.PQL;
import pql.io.IResult;

import prism.callex.ResultSet;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;

public class FieldStudy {

  private PQL pql_ = new PQL();
  public FieldStudy(String[] location) {
    pql_.init(location);
    pql_.setVerbose(false);
  }
  
  public void calField() {
    IResult r = pql_.processQuery("type all = \"*.*\";");
    r = pql_.processQuery("match all;");
    FootprintSet set = (FootprintSet) r.getValue();
    PrismFootprint[] fps = set.getFootprints();
    String[] dus = new String[fps.length];
    ResultSet results = new ResultSet(set.size()/2);
    int count = 0;

    for (int i=0; i<fps.length; i++) {
      dus[i] = ((DU)fps[i].getFootprint()).fullName();

    }

    for (int i=0; i<fps.length; i++) {
      System.out.println("processing "+i+" of "+set.size()+" "+dus[i]);
      HashSet s = new HashSet();
      s.add(fps[i].getFootprint());
      HashSet hset = getEnclosingType(s);

      FootprintSet fpset = new FootprintSet();
      int level = 0;
      // level++<1 lets the body run at most once; the hset update at its end would only feed a
      // further pass.
      while (hset.size() > 0 && level++<1) {
        fpset.setName(dus[i]);
        Iterator it =hset.iterator();
        while (it.hasNext()) {
          DU element = (DU) it.next();
          element.getLocation().setFootprint(element);
          fpset.collect(element.getLocation());
        }

        results.Insert(fpset);

        // Drops from hset what s already holds and adds the rest to s, so a further pass would
        // start only from new elements.
        it =hset.iterator();
        while (it.hasNext()) {
          DU element = (DU) it.next();
          if (s.contains(element)) it.remove();
          else {
            s.add(element);
          }
        }
        hset = getEnclosingType(hset);
      }

    }
    System.out.println(results.ToText());
  }

  /**
   * Runs one pair of queries per element. Results already in fields are left out of the returned
   * set.
   */
  public HashSet getEnclosingType(HashSet fields) {

    HashSet v=new HashSet();
    Iterator it = fields.iterator();
    while (it.hasNext()) {
      DU du = (DU) it.next();
      // Defines f as the fields matching the element's full name followed by " *.*.*", then asks
      // for everything around f.
      pql_.processQuery("field f = \""+du.fullName()+" *.*.*\";");
      IResult r = pql_.processQuery("match all around f;");
      FootprintSet set = (FootprintSet) r.getValue();
      PrismFootprint[] fps = set.getFootprints();
      for (int j=0; j<fps.length; j++) {
        if (fields.contains(fps[j].getFootprint()))
          continue;
        v.add(fps[j].getFootprint());
      }  
    }
    return v;
  }


  public static void main(String[] args) {
    FieldStudy s = new FieldStudy(new String[]{"../prismjdtparser/jhotdraw.prism"});
    s.calField();
  }
}
