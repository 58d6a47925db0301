/*
 * Expands a set of type or method footprints across the type hierarchy. For each footprint it
 * takes the type, or the declaring type of a method, and gathers that type's super types, sub
 * types or both, depending on kind. Foreign entries are resolved against the current world. It
 * then collects each type's location, or the location of the matching method found in each type.
 * The first footprint decides whether the whole set is handled as types or as methods.
 */
package prism.converter;

import java.util.Iterator;
import java.util.Vector;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.Method;
import prism.framework.index.OODU;

public class ToExtension {
	/**
	 * Values for kind in convert; any value other than UP or DOWN takes the default branch and
	 * behaves like ALL.
	 */
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int ALL = 3;
	/**
	 * Convert the type level footprints into a fingerprint that matches its super
	 * types and sub types.
	 */
	public static FootprintSet convert(FootprintSet set, int kind) {
		PrismFootprint[] fps = set.getFootprints();
		// An empty set is returned unchanged, before the type check.
		if (fps.length == 0 ){
			//Skipping an empty set
			return set;
		}
		// Only the first footprint is checked; every later one is cast on the assumption that it
		// is the same kind.
		if ((fps[0].getFootprint() instanceof OODU)||(fps[0].getFootprint() instanceof Method)){
			//do nothing
		}else{
			throw new PrismException("Auto-parent conversion can only happen to types.");
		}
		FootprintSet results = new FootprintSet();
		results.setType(FootprintSet.TYPE);
		for (int i = 0; i < fps.length; i++){
			Vector extended = new Vector();
			OODU targetdu = null;
			if (fps[0].getFootprint() instanceof OODU){
				targetdu = (OODU)fps[i].getFootprint();
			}else{
				Method m = (Method)fps[i].getFootprint();
				// Methods named einit or iinit are skipped and add nothing to the results.
				if (m.Name().equals("einit") || m.Name().equals("iinit")){
					continue;
				}
				targetdu = (OODU)m.getScope();
			}
			// The starting type goes in first, so it is collected along with its relatives.
			extended.add(targetdu);
			Vector temp = null;
			
			switch(kind){
				case UP: {
					temp = Util.getAllSuperTypes(targetdu);
					break;
				}
				case DOWN:{
					temp = Util.getAllSubTypes(targetdu);
					break;
				}
				default:{
					temp = Util.getAllSuperTypes(targetdu);
					
					// Sub types are only added when the super type lookup returned a vector,
					// because they are appended into that same vector.
					if (temp != null){
						Vector sub = Util.getAllSubTypes(targetdu);
						if (sub != null){
							temp.addAll(sub);
						}
					}
					break;
				}
			}
		
			
			// When the hierarchy lookup returns null the loop never runs, so not even the starting
			// type is collected.
			if (temp != null){
				extended.addAll(temp);
				extended.remove("java.lang.Object");
				for (Iterator it = extended.iterator(); it.hasNext();){
					DU du = (DU)it.next();
					if (du instanceof ForeignDU){
						// A foreign entry is replaced by the world's own definition of the same
						// full name; it is dropped if none exists or the lookup is still foreign.
						du = Prism.getInstance().getCurrentWorld().lookUp(du.fullName());
						if (du == null || du instanceof ForeignDU){
							continue;
						}
					}
					
					if (fps[0].getFootprint() instanceof OODU){
						// The location is pointed back at its element before collection so that
						// the result footprints carry the element itself.
						du.getLocation().setFootprint(du);
						results.collect(du.getLocation());
					}else{
						Method m = (Method)fps[i].getFootprint();
						//find the method
						m = du.findCurrentMethod(m);
						// Types that have no counterpart of the method are skipped.
						if (m == null){
							continue;
						}
						m.getLocation().setFootprint(m);
						results.collect(m.getLocation());
					}
				}
			}
		}
		return results;
	}
}
