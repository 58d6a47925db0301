/*
 * Gives a name a numeric id from a shared NumericalNameTable, registering the name first when the
 * table returns -1 for it, and adds the concept to the given table under that name. Equality and
 * hashing use only the id, and toString maps the id back to a name through the table.
 */
package pam;

import java.io.Serializable;
import java.util.Hashtable;

import prism.framework.NumericalNameTable;

public class Concept implements Serializable{
		public int id;
		public boolean effective = true;
		private NumericalNameTable table_;
		private Concept tag_;
		public Concept(String key,NumericalNameTable table, Hashtable concepts){
			if(table.getNumber(key)==-1)
				table.put(key);
			id=table.getNumber(key);
			table_=table;
			concepts.put(key, this);
		}
		public Concept(String key, NumericalNameTable table, boolean eff, Hashtable concepts){
			this(key,table,concepts);
			effective=eff;
		}

		public void tag(Concept concept){
			// A concept can be tagged only once; a second tag throws, and the message names the
			// argument.
			if(tag_ != null)
				throw new RuntimeException 
				(new StringBuilder().append("Concept ").append(concept.toString())
						.append(" has ambiguous memberships").toString());
			tag_ = concept;

		}

		public Concept tag(){
			return tag_;
		}

		public boolean equals(Object o){
			if(o instanceof Concept){
				if(id==((Concept)o).id)
					return true;
				else
					return false;
			}else
				return false;
		}
		public int hashCode(){
			return new Integer(id).hashCode();
		}
		public String toString(){
			return table_.getName(id);
		}
	}
