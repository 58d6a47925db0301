/*
 * Represents a Java class or interface, along with the interfaces it implements and its inner and
 * outer classes. Names and equality depend on the dotted full name built from the package and the
 * simple name.
 */
package prism.framework.index;

import java.util.Vector;

import prism.framework.footprint.PrismFootprint;

/**
 * java DU
 */
public class JDU extends OODU {
	public static final int CLASS = 1;
	public static final int INTERFACE = 2;
	
	/**
	 * Holds CLASS or INTERFACE; the constructors set it.
	 */
	private int kind_ = CLASS;
	/** the interfaces implemented by this class*/
	private Vector mImplements = new Vector();
	private Vector mInners = new Vector();;
	private JDU mOuter;
	
	public JDU(String packagename, String name, String file, INameSpace space, int kind) {
		super(packagename, name, file, space);
		kind_ = kind;
	}
	
	public JDU(String packagename, String name, String file, INameSpace space, int kind, JDU outer) {
		this(packagename, name, file, space, kind);
		mOuter = outer;
		// The inner class registers itself with its outer class, so outer must not be null.
		outer.addInner(this);
	}
	
	public void addInner(JDU du){
		mInners.add(du);
	}
	
	public JDU getOuter() {
		return mOuter;
	}
	
	public JDU[] getInner() {
		JDU[] dus  = new JDU[mInners.size()];
		mInners.copyInto(dus);
		return dus;
	}
	
	public String getTypeString(){
		switch (kind_) {
		case CLASS:
			return "C";
		case INTERFACE:
			return "I";
		default:
			// Any kind other than CLASS or INTERFACE gives this marker.
			return "UNKOWN";
		}		
	}
	
	public void addInterface(DU intf){
		mImplements.add(intf);
	}
	
	public String toDetailedString() {
		String s = super.toDetailedString();
		for(int i=0;i<mImplements.size();i++)
			s += "Interface: <" + mImplements.get(i) + ">\n";
		return s;
	}
	
	
	public DU[] getInterfaces(){
		DU[] p = new DU[mImplements.size()];
		mImplements.copyInto(p);	
		return p;				
	}
	
	public String[] getInterfacesNames(){
		DU [] p = getInterfaces(); 
		String[] ps = new String[p.length]; 
		for(int i=0; i<ps.length; i++){
			ps[i] = p[i].fullName(); 
		}
		return ps;
	}
	/**
	 * only return interfaces and parent classes 
	 * will not return outer classes
	 */
	
	public String[] getSuperClasses(){
		String[] superClasses = getParentsNames();
		int numOfExtends = superClasses.length;
		String[] interfaces = getInterfacesNames();
		int numOfImplements = interfaces.length; 
		String[] parents = new String[numOfExtends + numOfImplements];
		for(int i=0; i<numOfExtends; i++){
			parents[i] = superClasses[i];
		}
		for(int i=0; i<numOfImplements; i++){
			parents[numOfExtends + i] = interfaces[i];
		}
		return parents; 

	}
	
	public String fullName(){
		String pname=""; 
		// A blank or whitespace-only package counts as none and gives just the name. Otherwise
		// package x.y and name A give x.y.A.
		if(getPackageName().trim().length()==0){
			pname=""; 
		} else  pname = getPackageName() + "."; 		
		return pname + getName(); 	
	}
	
	public boolean isSameAs(SourceElement element){		
		boolean tag=false; 
		if(element instanceof JDU){
			JDU du = (JDU)element; 
			// The full names must be equal, so package "x.y" with name "A" does not match package
			// "y" with name "A", either way round.
			if(fullName().equals(du.fullName())) tag=true; 			
		}
		
		// Kind, file and space are not compared, and an element that is not a JDU is never the
		// same.
		return tag; 
	} 
	
	public void setLocation(PrismFootprint footprint){
		footprint.setAuxilary(kind_ == CLASS ? "C" : "I");
		super.setLocation(footprint); 
	}
}
