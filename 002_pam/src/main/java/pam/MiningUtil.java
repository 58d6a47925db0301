/*
 * Resolves textual names of types, fields and methods to elements of the current Prism index and
 * compares such names by component, package or group. The helpers share static state: mypql_
 * answers component queries and relation_ decides ignored types and group membership, so both must
 * be assigned before getComponent, sameLevel or ignore run, while filtered_ remembers types found
 * to have no component. strToDefinition feeds filteredOut, which applies the include and exclude
 * fingerprints of the current Miner configuration; extractType feeds getComponent and sameLevel.
 * Names missing from the index are added as foreign entries, so lookups can grow the index.
 */
package pam;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import pql.IPQL;
import pql.io.IResult;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.NumericalNameTable;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.ForeignDU;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;

public class MiningUtil {
  public static boolean ignorejava_ = true; //ignore the java system library files
  public static boolean ignorecorba_ = true;
  public static int maxpackagedepth_ = 4;
  public static IPQL  mypql_;
  public static ConceptHash  relation_;
  public static HashSet filtered_ = new HashSet();
  public static Hashtable  scopecache_ = new Hashtable();
  
  //filter by the configured exclude and include queries
  
  public static boolean filteredOut(String name){
	SourceElement e = strToDefinition(name);
	if(e == null) return false;
	MiningConfig c = Miner.getInstance().getConfig();
	if(c.excludequery_!= null){
		boolean out = c.excludequery_.evaluate(e);
		if(out) return true;
	}
	if(c.includequery_!=null){
		return !c.includequery_.evaluate(e);
	}
	return false;
  }
  
  
  public static SourceElement strToDefinition(String text){
	 // A name with neither space nor parenthesis is a type; when it is missing from the index a
	 // foreign entry is created, unless it is a key of the configured groups, in which case null
	 // is returned.
	 if(text.indexOf(" ") < 0 && text.indexOf("(") < 0){
		 OODU du = (OODU)Prism.getInstance().getCurrentWorld().lookUp(text);
		 if(du == null && (Miner.getInstance().getConfig().groups == null|| !Miner.getInstance().getConfig().groups.containsKey(text) ))  du = Prism.getInstance().getCurrentWorld().getCurrentSpace().addForeignDU(text);
		 return du;
	 }
	 // Field form, e.g. "Foo a.B.count": the owner is "a.B" and the field "count"; a primitive
	 // declared type such as "int a.B.count" gives null.
	 if(text.indexOf(" ")> 1 && text.indexOf("(") < 0){
		 String[] comp = text.split(" ");
		 if(isPremitive(comp[0])) return null;
		 try{
		   String typename = comp[1].substring(0,comp[1].lastIndexOf("."));
		   String fieldname = comp[1].substring(comp[1].lastIndexOf(".")+1, comp[1].length());
		     OODU du = (OODU)Prism.getInstance().getCurrentWorld().lookUp(typename);
		     if(du == null) du = Prism.getInstance().getCurrentWorld().getCurrentSpace().addForeignDU(typename);
		     Vector vars = du.getClassVars();
		     Iterator it = vars.iterator();
		     while(it.hasNext()){
		    	 Variable v = (Variable)it.next();
		    	 if(v.fullName().equals(text)) return v;
		     }
		     // Only a foreign owner gets the missing field created and added, so later calls find
		     // it by fullName; an indexed owner without it falls through to the exception at the
		     // end.
		     if(du instanceof ForeignDU){
		    	 Variable v = new Variable();
		    	 v.setScope(du);
		    	 v.setVarName(fieldname);
		    	 v.setVarType(comp[0]);
		    	 du.addAClassVar(v);
		    	 return v;
		     }
		 }catch(Exception e){
			 e.printStackTrace();
			 return null;
		 }
	 }else{
		   // Any name with a parenthesis lands here, as in "void a.B.run(int String)": owner
		   // "a.B", method "run", parameters "int" and "String" separated by spaces; the leading
		   // return type takes no part in finding the owner.
		   String[] comps = text.split("\\(");
		   String returntype = comps[0].split(" ")[0];
		   String type = comps[0].split(" ")[1];
		   type = type.substring(0,type.lastIndexOf("."));
		   OODU du = (OODU)Prism.getInstance().getCurrentWorld().lookUp(type);
		   if(du == null) du = Prism.getInstance().getCurrentWorld().getCurrentSpace().addForeignDU(type);
		   Method[] ms = du.getMethods();
		   for(Method m: ms){
			   boolean b = m.fullName().equals(text);
			   if(b){
				   return m;
			   }
		   }
		   // For a foreign type the method is built from the name and returned; no call here adds
		   // it to the type, unlike the field case.
		   if(du instanceof ForeignDU){
			   String methodname = comps[0].substring(comps[0].lastIndexOf(".")+1, comps[0].length());
			   String[] paras = text.substring(text.indexOf("(")+1, text.lastIndexOf(")")).split(" ");
			   Method m= new Method();
			   m.mName = methodname;
			   m.mParent = du;
			   for(String para: paras){
				   m.addOneParameter(para);
			   }
			   return m;
		   }
	 }
	 throw new PrismException("Cannot find the definition of "+text+". Something wrong with the index.");
  }
  
 public static String getComponent(String type){
	 String name = null; 
	 // Types recorded in filtered_ after an earlier empty result return "" without a new query.
	 if(MiningUtil.filtered_.contains(type)) return ""; 
	 type = MiningUtil.extractType(type);
	 IResult r = MiningUtil.mypql_.processQuery("match component:\"^.*$\" around type:\""
			 +type+"\";");
	 if(r.getValue() instanceof FootprintSet){
		 FootprintSet set = (FootprintSet)r.getValue();
		 if(set.size() == 0){
			 System.out.println("comonent not found for type " + type);
			 MiningUtil.filtered_.add(type);
			 return "";
		 }
		 // Several owners only print a warning; the first footprint wins and its second
		 // space-separated word is returned as the component name.
		 if(set.size() > 1) System.err.println("Multiple components owning "+type );
		 return set.getFootprints()[0].getFootprint().toString().split(" ")[1];
	 }else return "";
 }

  public static boolean isPremitive(String type){
	  // Only the first word of a field counts; a method is not primitive. "String", "null" and
	  // "longlong" are treated as primitive, and arrays of these match by their "name[" prefix.
	  if(type.indexOf(" ") > 0 && type.indexOf("(") < 0) type = type.split(" ")[0];
	  if(type.equals("boolean") || type.equals("int") || type.equals("double") || type.equals("long") ||
			  type.equals("char") || type.equals("String") || type.equals("short") || type.equals("longlong")|| type.equals("void"))
		  return true;
	  if(type.equals("null")|| type.equals("byte") || type.equals("float")) return true;
	  if(type.startsWith("boolean[")|| type.startsWith("int[")
			  || type.startsWith("double[") || type.startsWith("long[") ||
		 type.startsWith("char[")|| type.startsWith("String[") || type.startsWith("short[") || 
		 type.startsWith("longlong[") || type.equals("void"))
		  return true;
	  if(type.equals("null")|| type.startsWith("byte[") || type.startsWith("float[")) return true;
	  return false;
  }
  
  /**
   * Holds the type itself when it exists, plus results of the "+" pattern (unioned with the "-"
   * pattern when full) whose auxiliary value equals the type's own and that ignore does not drop;
   * an unknown type gives an empty set.
   */
  public static HashSet getHomogeneousHierarchy(IPQL pql, String type, boolean full){
	  HashSet types = new HashSet();
	  FootprintSet s = (FootprintSet)pql.processQuery("match type:\"" + type +"\";").getValue();
	  if(s.size() == 0) return types;
	  String typestring = s.getFootprints()[0].getAuxilary().toString();
	  types.add(type);
	  if(full) s = (FootprintSet)pql.processQuery("match type:\"" + type +"+\" union match type:\""
			   + type +"-\";").getValue();
	  else s = (FootprintSet)pql.processQuery("match type:\"" + type +"+\";").getValue();
	  PrismFootprint[] fps = s.getFootprints();
	  for(int i = 0; i < fps.length; i++){
		  if(fps[i].getAuxilary().toString().equals(typestring)){
			 String candidate = fps[i].getFootprint().toString();
			 if(!ignore(candidate)) types.add(candidate);
		  }
	  }
	  return types;
  }
  
  static boolean ignore(String type){
	  if(type.length() == 0) return true;
	  return relation_.ignore(type);
  }

  //extract the qualified name
  static public String extractType(String callee){
   try{
	// For "void a.B.run(int)" the text after the first space up to the parenthesis is "a.B.run"
	// and its owner "a.B" is returned; otherwise the first word is returned, so "Foo a.B.x" gives
	// the declared type "Foo". A method name without a dot throws and yields null.
	if(callee.indexOf("(") > 0){
		callee = callee.substring(callee.indexOf(' ')+1,callee.length());
		callee = callee.substring(0,callee.indexOf('('));
		callee = callee.substring(0,callee.lastIndexOf('.'));
	}
    else{
        callee  = callee.split(" ")[0];
    }
	return callee;
   }catch(Exception e){
	   e.printStackTrace();
   }
   return null;
  }

  //print the callmap in the dot format
  static public void toDot(IMatrix callmap, NumericalNameTable names){
     System.out.println("digraph G {");
	  for(int i = 0; i < callmap.getRowSize(); i++){
		  for(int j = 0; j < callmap.getColSize(); j++){
			  if(callmap.get(i,j)!= 0)
				 System.out.println(names.getName(i).replace('.','_')
						 +"->"+names.getName(j).replace('.','_')+";");
		  }
	  }
	  System.out.println("}");
  }
  
  public static boolean sameLevel(String first, String second, int level){
	  // Equal names match at any level; otherwise level 2 never matches and any unlisted level,
	  // such as 8, gives false.
	  if(first.equals(second)) return true;
	  switch(level){
	   case 0: return getComponent(first).equals(getComponent(second));
	   case 2: return false;
	   case 1:
		   // Compares packages cut to maxpackagedepth_ segments: "a.b.c.d.e.F" has package
		   // "a.b.c.d.e", five parts, which becomes "a.b.c.d"; a type without a dot counts as its
		   // own package.
		   String typea = extractType(first);
		   String typeb = extractType(second);
		   String pa = typea.indexOf(".")<0? typea :typea.substring(0, typea.lastIndexOf("."));
		   String pb = typeb.indexOf(".")<0? typeb: typeb.substring(0, typeb.lastIndexOf("."));
		   pa.split("\\.");
		   if(pa.split("\\.").length > maxpackagedepth_){
			  String[] parts = pa.split("\\.");
			  pa = "";
			  for(int i = 0; i < maxpackagedepth_; i++){
				  pa+=parts[i];
				  if(i+1 < maxpackagedepth_) pa+=".";
			  }
		   }
		   if(pb.split("\\.").length > maxpackagedepth_){
			  String[] parts = pb.split("\\.");
			  pb = "";
			  for(int i = 0; i < maxpackagedepth_; i++){
				  pb+=parts[i];
				  if(i+1 < maxpackagedepth_) pb+=".";
			  }
		   }
		   if(pa.equals(pb)) return true;
		   else return false;
	   case 256:
		   // Matches when the two names share at least one group from relation_.groupFilter.
		   String[] fromgrp = MiningUtil.relation_.groupFilter(first);
		   String[] togrp = MiningUtil.relation_.groupFilter(second);
		   for(int i = 0; i < fromgrp.length; i++)
			   for(int j = 0; j < togrp.length; j++)
				   if(fromgrp[i].equals(togrp[j])) return true;
		   return false;
	   default: return false;
	  }
  }
  public static String getInnerName(String name){
	  // Drops a last "$" segment made only of digits: "a.B$1" gives "a.B", "a.B$1$2" gives
	  // "a.B$1", and "a.B$Inner" is kept whole.
	  if(name.indexOf("$") > 0){
		  String[] parts = name.split("\\$");
		  char[] chars = parts[parts.length-1].toCharArray();
		  for(int i = 0; i < chars.length; i++){
		  	  if(chars[i]<'0' || chars[i] > '9') return name;
		  }
		  return name.substring(0, name.lastIndexOf("$")); 
	  }else return name;
  }
  
  public static boolean isInterface(IPQL pql, String type){
	  // Names containing "$" and empty names give false without a query; otherwise the result is
	  // true only when the first footprint's auxiliary value is "I".
	  if(type.indexOf("$") > 0 || type.length() == 0) return false;
	  FootprintSet s = (FootprintSet)pql.processQuery("match type:\"" + type +"\";").getValue();
	  if(s.getFootprints()[0].getAuxilary().toString().equals("I")) return true;
	  return false;
  }

}
