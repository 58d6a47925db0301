package prism.framework.index;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import prism.error.PrismException;
import prism.framework.FileCache;
import prism.framework.IFileCache;
import prism.framework.footprint.PrismFootprint;

 /**
  * the super class of compile units
 */
public abstract class DU extends SourceElement implements Serializable{
	boolean hasSearchMatches=false;	 	
		 /** The name of this compile unit*/
		private String mName;			
		private String mFileName;
		private Vector mFootprints = new Vector();
		
		/** the space that the compile unit lies in*/
		private INameSpace mSpace;
				
		private Hashtable usagetable_ = new Hashtable();
		/** table
		 * of the condition for each control block
		 * */
		private Hashtable cbtable_ = new Hashtable();
		public IFileCache mCache;
		public DU(String name, String filename, INameSpace space ) {
			this(name);
			mFileName = filename;					
			mSpace = space;
		}

		
		public DU(String name) {			
			// Names pass through PrismWorld.getRef here, in setName and for usage keys, so all
			// names are handled the same way.
			mName = PrismWorld.getRef(name);
		}

		public ControlBlock[] getCBs() {
			ControlBlock[] cbs = new ControlBlock[cbtable_.keySet().size()];
			cbtable_.keySet().toArray(cbs);
			return cbs;
		}
		
		public SourceElement getCBCondition(ControlBlock cb){
			return (SourceElement)cbtable_.get(cb);
		}
		
		/**
		 * hash a CB of the condition for the CB
		 * @param cb
		 * @param e
		 */
		public void hashControlBlock(ControlBlock cb, SourceElement e) {
			// The first condition recorded for a block wins. Later calls for the same block are
			// ignored.
			if (cbtable_.get(cb) == null)
				cbtable_.put(cb, e);
		}
		
		
		/**
		 * set usage data of this message
		 * @param m the key
		 * @param fp the usage
		 */
		public void setUsage(String m, PrismFootprint fp) {
			
			m = PrismWorld.getRef(m);
			// A null footprint is rejected with a PrismException. Usages for one message
			// accumulate in arrival order.
			if (fp == null)
				throw new PrismException("Null footprint for message " + m.toString());
			Object o = usagetable_.get(m);
			if (o == null) {
				Vector v = new Vector();
				v.add(fp);
				usagetable_.put(m, v);
			} else {
				Vector v = (Vector)o;
				v.add(fp);
				usagetable_.put(m, v);
			}
		}
		
		/*
		 *  @see SourceElement#getSpace()
		 */
		public INameSpace getSpace() {
			return mSpace;
		}

		public void setName(String name) {
			mName = PrismWorld.getRef(name);
		}
		
		public void setFileName(String fname) {
			mFileName = fname;
		}	
		
		public void addFootprint(PrismFootprint fp) {
			mFootprints.add(fp);			
		}

		/**
		 * Returns a new array, so changing it does not change this DU's footprints.
		 */
		public PrismFootprint[] getFootprints() {
			PrismFootprint[] fps = new PrismFootprint[mFootprints.size()];
			mFootprints.copyInto(fps);			 
			return fps;
		}

		/**
		 * load the file of this compile unit
		 * does nothing if the file is already in
		 */
		public void loadFile() {
			// Only the first call reads the file. Because mCache is public, a cache assigned from
			// outside also stops the load.
			if (mCache != null) {
				return ;
			}
			FileCache cache = new FileCache();
			cache.loadFile(getFileName());		
			mCache = cache;
		}
		
		public String getName() {
			return this.mName;		
		}	
		/**
		 * get the file of this compile unit
		 * @return String the cu loaded relative file location
		 */
		public String getFileName() {
			return mFileName;
		}
		/*
		 *  @see SourceElement#toDetailedString()
		 */
		public String toDetailedString() {			
			return "CU: <" + mName + ">\n" + "Location:" + mFileName + "\n"; 
		}	
		
		
		protected Vector mMethods = new Vector(); 
		/**
		 * get all the methods/attributes for this CU
		 * @return Method[]
		 */
		public Method[] getMethods() {
			// Returns a new array. Adding or removing entries in it does not affect mMethods.
			Method[] ms = new Method[mMethods.size()];
			mMethods.copyInto(ms);
			return ms;
		}
		
		public void setMethods(Vector methods){
			// The given vector becomes this DU's method list, so later changes to it by the caller
			// show up here.
			mMethods = methods;			
		}
		
		public boolean isNative() {
			if (mFileName!=null)
				return true;
			else return false;
		}
		
		
		/**
		 * find the method in this CU same as the old one
		 * @param method
		 * @return the matching method, or null if none matches
		 */
		public Method findCurrentMethod(Method method) {
			
			// Returns the first method in insertion order that match() accepts.
			for (int i=0; i<mMethods.size(); i++) {
				Method currentMethod = (Method)mMethods.get(i);
				if (method.match(currentMethod)) {
					return currentMethod;
				}
			} 
			return null;
		}
		
		public String toString(){
			return fullName();
		}
		
			
		public void addOneMethod(Method method){
			mMethods.addElement(method); 
			// The method's parent is set to this DU as it is added.
			method.setParent(this);
		}

}
