/*
 * Indexes the DUs of one namespace in a flat Hashtable keyed by full name. Callers fill it with
 * addDU and record inheritance with setExtends. persist first runs postprocess once. postprocess
 * links each OODU to its parents and children and creates ForeignDU placeholders for every
 * referenced type that is missing from the table. It then serializes the whole object into a zip
 * file under the physical location, and initialize reads that file back. getDeclaration climbs the
 * parent chain to find the type that declares a given method.
 */
package prism.framework.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.DUIterator;
import prism.framework.SingleNamespaceIterator;
import prism.framework.footprint.AbsLocation;
import prism.framework.footprint.Location;

public class SingleNameSpace
    extends SourceElement implements Serializable, INameSpace {
  /**The structure of the data is represented with a hashtable of hashtables
   * the key to each hashtable is a string, and the key to the last hash table is used to
   * retreive the CU under the name space.
   */
  public Hashtable mSpace = new Hashtable();

  private String mDelimiter = ".";
  private Hashtable keys = new Hashtable();
  private String mName = "_default";

  /**
   * This flag is serialized, so a space loaded by initialize that was saved after postprocessing
   * is not postprocessed again. Its transient tables are not restored on load.
   */
  private boolean postprocessed_ = false;
  /**
   * Maps a type name to a Vector of parent names. It is filled by setExtends, read by
   * updateParents and cleared once postprocessing ends.
   */
  private transient Hashtable parents_ = new Hashtable();
  /**
   * Maps a foreign type name to its index, so makeForeignDU gives a repeated parent name the same
   * index within one pass.
   */
  private transient Hashtable foreign_ = new Hashtable();

  /**
   * Maps a foreign index to its type name. This table is persisted, and lookUpForeign reads it by
   * index.
   */
  private Hashtable foreigntypes_ = new Hashtable();
  /**
   * Shared by updateCalls, addForeignDU and makeForeignDU, so each foreign index they create in
   * this space is distinct.
   */
  private int foreign_du_counter = 0;
  private int counter = 0;
  private String location_;

  public SingleNameSpace() {
    AbsLocation l = new AbsLocation(null, this, 0,0);
    setLocation(l);
  }

  /**
   * Repeated calls append. For example, setExtends("A","B") followed by setExtends("A","C") leaves
   * A mapped to [B, C].
   */
  public void setExtends(String typename, String parent) {
    Object o = parents_.get(typename);
    Vector v = null;
    if (o == null) {
      v = new Vector();
    }
    else {
      v = (Vector) parents_.get(typename);
    }
    v.add(parent);
    parents_.put(typename, v);
  }

  public void setDelimiter(String s) {
    mDelimiter = s;
  }

  public int getSize() {
    return this.mSpace.size();
  }

  /**
   * For each OODU, the parent links are made before the referenced types are collected. The
   * transient tables are cleared afterwards because nothing reads them once the flag is set.
   */
  private void postprocess() {
    if (postprocessed_)
      return;
    int pos = 0;
    DUIterator it = getIterator();
    while (it.hasNext()) {
      DU du = it.next();
      if (du instanceof OODU) {
        updateParents( (OODU) du);
        updateCalls(du);
      }
    }
    foreign_.clear();
    parents_.clear();
    postprocessed_ = true;
  }

  private void updateFieldRefs(OODU du) {}

  /**
   * Gathers the types of the class variables, and the receiver, return and argument types of every
   * sent message and field reference in each method. Any type not already indexed gets a new
   * ForeignDU.
   */
  private void updateCalls(DU odu) {
    Method[] ms = odu.getMethods();
    HashSet types = new HashSet();
    Vector v = ( (OODU) odu).getClassVars();
    Iterator it = v.iterator();
    while (it.hasNext()) {
      Variable var = (Variable) it.next();
      types.add(var.varType);
    }
    for (int i = 0; i < ms.length; i++) {
      SentMessage[] msgs = ms[i].getSentMessages();
      populate(types, msgs);
      populate(types, ( (JMethod) ms[i]).getFieldRefs());
    }
    Object[] ts = types.toArray(new Object[types.size()]);
    for (int k = 0; k < ts.length; k++) {
      DU du = lookUp(ts[k].toString());
      if (du == null) {
        foreign_du_counter++;
        foreigntypes_.put(new Integer(foreign_du_counter), ts[k].toString());
        du = new ForeignDU(foreign_du_counter, this);
        du.setScope(this);
        addDU(ts[k].toString(), du);
      }
    }
  }

  private void populate(HashSet types, SentMessage[] msgs) {
    if (msgs == null) {
      return;
    }
    for (int j = 0; j < msgs.length; j++) {
      types.add(msgs[j].getReceiverName());
      types.add(msgs[j].getReturnType());
      String[] s = msgs[j].getVarTypes();
      for (int k = 0; k < s.length; k++) {
        types.add(s[k]);
      }
    }
  }

  /**
   * Parents that are not in the table become foreign DUs. Each link is recorded in both
   * directions, as a parent on the child and a child on the parent.
   */
  private void updateParents(OODU odu) {
    OODU parent = null;
    Vector parents = (Vector) parents_.get(odu.fullName());
    if (parents == null) {
      return;
    }
    for (int i = 0; i < parents.size(); i++) {
      String parentname = (String) parents.get(i);
      Object o = lookUp(parentname);
      int index = 0;
      //If a parent is found as a foreign DU, should we check it's scope? 
      //Can't save the scope since foreign DUs may be created many times (desynchronized) in the postprocessing phase
      if (o == null) {
        parent = makeForeignDU(parentname);
      }
      else {
        parent = (OODU) o;
      }
      odu.addParent(parent);
      parent.addChild(odu);
    }
  }

  /**
   * Throws when the name is already recorded as a foreign type. Unlike makeForeignDU it never
   * reuses an index.
   */
  public OODU addForeignDU(String name){
    if(!foreigntypes_.values().contains(name)){
      this.foreign_du_counter ++;
      foreigntypes_.put(new Integer(foreign_du_counter), name);
      OODU du = new ForeignDU(foreign_du_counter, this);
      du.setScope(this);
      addDU(name,du);
      return du;
    }
    else{
      //This should never happen!
      throw new PrismException("Adding a foreign type that already exists.");
    }
  }
  
  /**
   * Reuses the index of a name seen earlier in this pass, but still builds a new ForeignDU object
   * and replaces the table entry each time.
   */
  public OODU makeForeignDU(String parentname) {
    int index;
    if (foreign_.get(parentname) == null) {
      foreign_du_counter++;
      foreign_.put(parentname, new Integer(foreign_du_counter));
      foreigntypes_.put(new Integer(foreign_du_counter), parentname);
      index = foreign_du_counter;
    }
    else {
      index = ( (Integer) foreign_.get(parentname)).intValue();
    }
    OODU parent = new ForeignDU(index, this);
    parent.setScope(this);
    addDU(parentname, parent);
    return parent;

  }

  public String[] getRoots() {
    Object[] keys = mSpace.keySet().toArray();
    String[] vals = new String[keys.length];
    for (int i = 0; i < keys.length; i++) {
      vals[i] = (String) keys[i];
    }
    return vals;
  }

  String restore(String name, int count) {
    StringTokenizer st = new StringTokenizer(name, mDelimiter);
    String partial = null;
    String restoredname = null;
    for (int i = 0; i < count; i++) {
      restoredname += st.nextToken();
    }
    return restoredname;
  }

  /**
   * A later value for the same name replaces the earlier one.
   */
  public void addDU(String name, Object cu) {
    if (mSpace.get(name) != null) {
      mSpace.remove(name);
    }
    mSpace.put(name, cu);
  }

  public Hashtable getFlattened() {
    return mSpace;
  }

  public DU lookUp(String name) {
    return (DU) mSpace.get(name);
  }

  /**
   * A name with a single token is looked up directly. Longer names are walked one token at a time
   * through nested tables, and the walk returns null as soon as a level is missing.
   */
  public Object lookUpKeys(String name) {
    Hashtable space = mSpace;
    StringTokenizer st = new StringTokenizer(name, mDelimiter);
    int count = st.countTokens();
    if (count == 1 && name != null) {
      return space.get(name);
    }
    String partial = null;
    for (int i = 0; i < count; i++) {

      partial = st.nextToken();
      space = (Hashtable) space.get(partial);
      if (space == null)
        return null;
    }
    return space.get(partial);
  }

  /**
   * Appends to the existing Vector for the type, or creates one and stores it through addDU.
   */
  public void addTypeLocation(String type, Location l) {
    Object o = mSpace.get(type);
    if (o != null) {
      ( (Vector) o).addElement(l);
    }
    else {
      Vector locations = new Vector();
      locations.addElement(l);
      addDU(type, locations);
    }
  }

  /**
   * Implements method for abstract base class
   * @return String
   */
  public String toString() {
    return mName;
  }

  public DUIterator getIterator() {
    return new SingleNamespaceIterator(this);
  }
  
  /**
   * Example: a name of "proj" writes location/proj.prism, which holds one entry named
   * "proj.prism". Failures are printed, not rethrown.
   */
  public void persist() {
    try {
      //Do the post processing first
      postprocess();
      String name = this.mName;
      if (!name.endsWith(".prism")) {
        name += ".prism";
      }
      ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(this.location_ + File.separator + name));
      zipout.putNextEntry(new ZipEntry(name));
      ObjectOutputStream output = new ObjectOutputStream(zipout);
      output.writeObject(this);
      zipout.closeEntry();
        output.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads only the first zip entry. Any failure is printed and then rethrown as a PrismException.
   */
  public static SingleNameSpace initialize(String filename) {
    try {
      if (!filename.endsWith(".prism")) {
        filename += ".prism";
      }
      ZipInputStream zipin = new ZipInputStream(new FileInputStream(filename));
      zipin.getNextEntry();
        ObjectInputStream input = new ObjectInputStream(zipin);
      System.out.println("Loading " + filename);
      return (SingleNameSpace) input.readObject();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new PrismException(e.getMessage());
    }
  }

  public void clear() {
    this.mSpace.clear();
  }

  public String getName() {
    return mName;
  }

  public void setName(String s) {
    mName = s;
  }

  /**
   * A timing harness. It adds each line of a list file as both key and value, looks each line up
   * again, and prints the elapsed milliseconds for each phase.
   */
  public static void main(String[] args) {
    SingleNameSpace space = new SingleNameSpace();
    try {
      BufferedReader br = new BufferedReader(new FileReader(
          "c:/temp/class.lst"));
      String line;
      long t = System.currentTimeMillis();
      while ( (line = br.readLine()) != null) {
        space.addDU(line, line);
      }
      System.out.println(System.currentTimeMillis() - t);

      br = new BufferedReader(new FileReader("c:/temp/class.lst"));
      t = System.currentTimeMillis();
      while ( (line = br.readLine()) != null) {
        if (space.lookUp(line) == null) {
          System.out.println("error");
        }
      }
      System.out.println(System.currentTimeMillis() - t);
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
  }

  public INameSpace shallowClone() {
    // Returns this same instance, not a copy.
    return this;
  }

  public String lookUpForeign(int key) {
    return (String) foreigntypes_.get(new Integer(key));
  }

  public DU declaredIn(Method m) {
    // The declaring DU is the parent of whatever declaration getDeclaration finds.
    m = getDeclaration(m);
    if (m == null) {
      return null;
    }
    return m.getParent();
  }
  
  /**
   * einit and iinit are matched by name and parameter count in m's own parent, and an exception is
   * thrown if they are absent. Other methods are searched from m's scope upward one level at a
   * time. A match in a DU whose type string is "I" is returned at once. Other matches are
   * collected, and the last one, from the highest level reached, is returned. m itself is returned
   * when nothing matches, and null when an exception occurs.
   */
  public Method getDeclaration(Method m) {
    Vector dudefs = new Vector();
    Method methodcandidate = null;
    DU parentcandidate = null;
    DU parent = null;
    DU du = (DU) m.getScope();
    if (du == null) return null;
    DU[] dus = new DU[1];
    dus[0] = du;
    //"init" methods are in the index and are looked up in their own type only
    if (m.mName.equals("einit")||m.mName.equals("iinit")) {
      Method[] ms = m.mParent.getMethods();
      for (int i = 0; i < ms.length; i++) {
        if (ms[i].mName.equals(m.mName) && ms[i].getParaNum() == m.getParaNum()) {
          return(ms[i]);
        }
      }
      throw new PrismException("Definition not found for " + m.fullName()+". Index might be corrupted.");
    }
    else{
      parent = dus[0];
      try{
      do {
        for (int i = 0; i < dus.length; i++) {
          if (dus[i] instanceof ForeignDU) {
            //Every foreign member has to go through a lookup() in the current world
            dus[i] = Prism.getInstance().getCurrentWorld().lookUp(dus[i].fullName()); 
          }
          
          if (! (dus[i] instanceof ForeignDU)) {
            try{
              // Prefers a DU of the same type string as the starting DU as the one whose parents
              // are climbed next.
              if(((JDU)dus[i]).getTypeString().equals(((JDU)du).getTypeString())){
                
                parent = dus[i]; 
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            Method[] ms = dus[i].getMethods();
            for (int j = 0; j < ms.length; j++) {
              methodcandidate = ms[j];
              //Checks overloading and overriding conditions. Note that we won't
              //check for overriding condition that would render the method illegal:
              //e.g. an overriding method can only throw subtypes of Exceptions thrown by its super-class method.
              //"init" methods are skipped here
              if(!methodcandidate.mName.equals("einit")&&!methodcandidate.mName.equals("iinit")&&methodcandidate.match(m)) {
                if(((JDU)dus[i]).getTypeString().equals("I"))
                  return methodcandidate; 
                else {
                  parent = dus[i];
                  parentcandidate = parent; 
                  dudefs.add(methodcandidate);
                }
              }
            } //end of for
          }
          else {
            parent = dus[i];
          }
        }
        // With several DUs at one level, only the parents of the single DU chosen as parent are
        // followed.
        dus = ( (OODU) parent).getParents();
      }
      while (dus != null && dus.length != 0);
        //fail when no type declares it
        return dudefs.isEmpty() ? m : (Method) dudefs.lastElement();
      }catch(Exception e){ e.printStackTrace(); return null;}
    }
  }

  public String getPhysicalLocation() {
    return location_;
  }

  public void setPhysicalLocation(String path) {
    location_ = path;
  }
  
  /**
   * Strips the ".prism" suffix from mName in place. For example, "proj.prism" becomes "proj". A
   * name that begins with ".prism" is left as it is, because indexOf returns 0.
   */
  public String fullName() {
    if(mName.indexOf(".prism") > 0) {
      mName = mName.substring(0,mName.indexOf(".prism"));
    }
    return mName;
  }

  /**
   * Two namespaces count as the same when their fullName values, without the suffix, are equal.
   */
  public boolean isSameAs(SourceElement element) {
    if(element instanceof SingleNameSpace) {
      return element.fullName().equals(fullName());
    } 
    else {
      return false;
    }
  }
  
}
