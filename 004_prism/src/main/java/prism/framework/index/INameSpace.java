package prism.framework.index;

import prism.framework.DUIterator;

/**
 * a space of compile units: a component or a world of components
 */
public interface INameSpace {

	public String getName();

	public void setName(String name);

	public int getSize();

	public DUIterator getIterator();

	public void addDU(String name, Object cu);

	/**
	 * @return the DU or ForeignDU of this full type name, or null
	 */
	public DU lookUp(String name);

	/**
	 * @return the type name stored for a ForeignDU index
	 */
	public String lookUpForeign(int key);

	public DU declaredIn(Method m);

	public Method getDeclaration(Method m);

	public String getPhysicalLocation();

	public void setPhysicalLocation(String path);

	public void persist();

	public void clear();
}
