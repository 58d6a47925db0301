/*
 * Index entry for a class-like unit, adding to DU its package, modifiers, parent and child units,
 * and imports with and without a star. It also holds fields, field usage sites, constructors,
 * initializers and field references. Fields are stored by name, and names given for lookup are
 * first interned through PrismWorld.getRef. Constructors are kept apart from the inherited method
 * list, and findCurrentMethod and getMethodsByType merge the two when asked. Array getters return
 * copies of the vectors, while getInitializers returns the vector itself.
 */
package prism.framework.index;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import prism.framework.footprint.PrismFootprint;

public abstract class OODU extends DU
{

	private String mPackage;

	// class modifiers
	private Vector mModifiers = new Vector();

	// parents..
	private Vector mExtends = new Vector();

	// children..
	private Vector mChildren = new Vector();

	/**
	 * list of packages which are imported using star like java.io.*
	 */
	private Vector mImportedScopesWithStar = new Vector();

	/**
	 * list of packages which are imported using no star such as
	 * java.io.BufferedReader.
	 */
	private Vector mImportedScopesNoStar = new Vector();

	/**
	 * Maps field name to Variable; adding a second field with the same name replaces the first.
	 */
	private Hashtable mClassVars = new Hashtable();
	
	/*
	 * A map from a variable (Variable object) to its usages (PrismFootprint) 
	 */
	private Hashtable mFieldUsage = new Hashtable();
	
	private int varScope;
	
	private Vector mConstructors = new Vector();

	private Vector initializers = new Vector();
	
	private Vector fieldRef_ = new Vector();
	
	/**
	 * Bit values for getMethodsByType; NEW | CALL equals 3 and selects both lists.
	 */
	public static final int CALL = 1;
	public static final int NEW = 2;

	public OODU(String packagename, String name, String filename,
			INameSpace space)
	{
		super(name, filename, space);
		mPackage = PrismWorld.getRef(packagename);
	}

	/**
	 * Uses an empty package, name and file name, with no name space.
	 */
	public OODU()
	{
		this("", "", "", null);
	}

	public void addClassQualifier(String name)
	{
		mModifiers.add(name);
	}

	public Vector classModifiers()
	{
		return mModifiers;
	}

	/**
	 * Exact, case-sensitive comparison against each stored modifier string.
	 */
	public boolean modifiedBy(String name)
	{
		for (int i = 0; i < mModifiers.size(); i++)
		{
			if (((String) mModifiers.get(i)).compareTo(name) == 0)
			{
				return true;
			}
		}
		return false;
	}

	public void addParent(DU du)
	{
		mExtends.add(du);
	}

	public void addChild(DU du)
	{
		mChildren.add(du);
	}

	/**
	 * Replaces the inherited method vector with the given one rather than appending to it.
	 */
	protected void addLines(Vector methods)
	{
		mMethods = methods;
	}

	public void setPackageName(String packageName)
	{
		mPackage = PrismWorld.getRef(packageName);
	}

	public void setImportedScopesWithStar(Vector scope)
	{
		mImportedScopesWithStar = scope;
	}

	public void setImportedScopesNoStar(Vector scope)
	{
		mImportedScopesNoStar = scope;
	}

	public DU[] getParents()
	{
		DU[] p = new DU[mExtends.size()];
		mExtends.copyInto(p);
		return p;
	}

	/**
	 * Full names of the parent units in the order they were added; getChildrenNames does the same
	 * for children.
	 */
	public String[] getParentsNames()
	{
		DU[] p = getParents();
		String[] ps = new String[p.length];
		for (int i = 0; i < ps.length; i++)
		{
			ps[i] = p[i].fullName();
		}
		return ps;
	}

	public DU[] getChildren()
	{
		DU[] p = new DU[mChildren.size()];
		mChildren.copyInto(p);
		return p;
	}

	public String[] getChildrenNames()
	{
		DU[] p = getChildren();
		String[] ps = new String[p.length];
		for (int i = 0; i < ps.length; i++)
		{
			ps[i] = p[i].fullName();
		}
		return ps;
	}

	public String[] getImportedScopesWithStar()
	{
		String[] p = new String[mImportedScopesWithStar.size()];
		mImportedScopesWithStar.copyInto(p);
		return p;
	}

	public String[] getImportedScopesNoStar()
	{
		String[] p = new String[mImportedScopesNoStar.size()];
		mImportedScopesNoStar.copyInto(p);
		return p;
	}

	public String getPackageName()
	{
		return mPackage;
	}

	/**
	 * Starts from the DU string, then lists package, imports without and then with a star,
	 * parents, children, fields, the scope value, constructors and methods. Field order follows
	 * the Hashtable and is not fixed.
	 */
	public String toDetailedString()
	{
		String s = super.toString();

		s += "package: <" + mPackage + ">\n";

		for (int i = 0; i < mImportedScopesNoStar.size(); i++)
		{
			s += "imported scope: <" + (String) mImportedScopesNoStar.get(i)
					+ ">\n";
		}
		for (int i = 0; i < mImportedScopesWithStar.size(); i++)
		{
			s += "imported scope: <"
					+ (String) mImportedScopesWithStar.get(i) + ">\n";
		}

		for (int i = 0; i < mExtends.size(); i++)
		{
			s += "parent: <" + ((DU) mExtends.get(i)).fullName() + ">\n";
		}
		for (int i = 0; i < mChildren.size(); i++)
		{
			s += "child: <" + ((DU) mChildren.get(i)).fullName() + ">\n";
		}
		s += "class variable: {\n";
		java.util.Iterator it = mClassVars.values().iterator();
		while(it.hasNext())
			s+= (Variable)it.next();
		s += "}\n";
		
		s += "class variable scope=" + varScope + "\n";
		
		s += "constructor: {\n";
		for (int i = 0; i < mConstructors.size(); i++)
		{
			s += (JMethod) mConstructors.get(i) + "\n";
		}
		s += "}\n";

		s += "method: {\n";
		for (int i = 0; i < mMethods.size(); i++)
		{
			s += (JMethod) mMethods.get(i) + "\n";
		}
		s += "}\n";

		return s;
	}
 
	/**
	 * Builds a new vector on each call, so adding to it does not add a field.
	 */
	public Vector getClassVars()
	{
		Vector v = new Vector();
		java.util.Iterator it = mClassVars.values().iterator();
		while(it.hasNext()){
			v.add(it.next());
		}
		return v;
	}
 
	/**
	 * Creates the usage vector the first time a field is used. The table is keyed by the Variable
	 * object, not by its name.
	 */
	public void addUsage(Variable var,PrismFootprint fp){
		Object o = mFieldUsage.get(var);
		if(o == null){
			o = new Vector();
			mFieldUsage.put(var,o);
		}
		((Vector)o).add(fp);
		return;
	}
	
	/**
	 * Returns null when no usage was recorded for the variable.
	 */
	public Vector getUsage(Variable v){
		return (Vector)mFieldUsage.get(v);
	}
	
	public void addAClassVar(Variable var)
	{
		this.mClassVars.put(var.getVarName(), var);
	}
	
	public Variable getFieldByName(String name){
		name = PrismWorld.getRef(name);
		return (Variable)this.mClassVars.get(name);
	}
	
	public boolean containsField(String name)
	{
		name = PrismWorld.getRef(name);
		return this.mClassVars.containsKey(name);
	}
	
	public Method[] getConstructors()
	{
		Method ms[] = new Method[mConstructors.size()];
		mConstructors.copyInto(ms);
		return ms;
	}
	
	public void addAConstructor(JMethod method)
	{
		mConstructors.addElement(method);
	}

	public int getVarScope()
	{
		return varScope;
	}
	
	public void setVarScope(int scope)
	{
		this.varScope = scope;
	}

	/**
	 * Searches the inherited method list first, then the constructors, returning the first entry
	 * that matches by name and argument types through Method.match.
	 */
	public Method findCurrentMethod(Method method)
	{
		Method m = super.findCurrentMethod(method);
		if(m != null)
			return m;
		
		for(int i =0; i < this.mConstructors.size(); i++)
		{
			Method currentMethod = (Method)this.mConstructors.get(i);
			if(method.match(currentMethod))
				return currentMethod;
		}
		return null;
		
	}

	public Vector getInitializers() {
		return initializers;
	}

	public void addOneInitializer(JMethod method){
		initializers.add(method);
	}
	
	public void addFieldReference(Method ref)
	{
		fieldRef_.add(ref);
	}
	
	public Method[] getFieldReference()
	{
		Method[] ms = new Method[fieldRef_.size()];
		fieldRef_.copyInto(ms);
		return ms;
	}
	
	/**
	 * NEW | CALL returns methods first and constructors after them: 4 methods and 2 constructors
	 * give an array of 6 with the constructors at 4 and 5. Any other type value returns null.
	 */
	public Method[] getMethodsByType(int type)
	{
		JMethod[] methods = null;
		switch(type)
		{
			case NEW:
				return getConstructors();
				
			case CALL:
				return getMethods();
								
			case NEW | CALL:
				Method[] ms = getMethods();
				Method[] val = new Method[ms.length + mConstructors.size()];
				for(int i =0; i < ms.length; i++)
					val[i] = ms[i];
				for(int i =0; i < mConstructors.size(); i++)
					val[ms.length + i] = (Method)mConstructors.get(i);
				return val;
		}
		
		return methods;
		
	}	
}
