/*
 * Top-level container that holds name spaces by name, plus a static table that interns strings for
 * the whole index. init loads one space per entry of a directory and registers this world with
 * Prism, while persist writes each space to the world's physical location. Lookups such as lookUp,
 * declaredIn and getDeclaration query the spaces of Prism's current world rather than this
 * instance, so they rely on a world having been registered first.
 */
package prism.framework.index;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.DUIterator;

public class PrismWorld extends SourceElement implements INameSpace
{

	private SingleNameSpace mCurrentSpace = null;

	// hashtable for name spaces with keys of their names
	private Hashtable mWorld = new Hashtable();

	private String mName;
	
	private String location_;
	
	/**
	 * Shared by all worlds; maps each name to the first instance seen with that text.
	 */
	private static Hashtable references = new Hashtable();

	public PrismWorld(String name)
	{
		mName = name;
	}

	/**
	 * Returns the stored instance for an equal string, so repeated names share one object; null
	 * gives null.
	 */
	public static String getRef(String name)
	{
		if(name == null)
			return null;
		
		if(references.get(name) == null)
		{
			references.put(name, name);
		}
		
		return (String)references.get(name);
	}

	public PrismWorld()
	{
		mName = "theDefaultWorld";
	}

	public String getName()
	{
		return mName;
	}

	public void storeSpace(SingleNameSpace space)
	{
		mWorld.put(space.getName(), space);
	}

	public SingleNameSpace getSpace(String name)
	{
		return (SingleNameSpace) mWorld.get(name);
	}

	public void setCurrentSpace(SingleNameSpace space)
	{
		mCurrentSpace = space;
	}

	public SingleNameSpace getCurrentSpace()
	{
		return mCurrentSpace;
	}

	/**
	 * Order follows Hashtable iteration and is not fixed; it decides which space answers first in
	 * declaredIn and getDeclaration.
	 */
	public SingleNameSpace[] getAllSpaces()
	{
		SingleNameSpace ret[] = new SingleNameSpace[mWorld.size()];
		mWorld.values().toArray(ret);
		return ret;
	}

	/**
	 * Collects hits from every space and returns the first one that is not a ForeignDU. If every
	 * hit is foreign it returns the first hit, and if there are none it returns null.
	 */
	public DU lookUp(String classtype)
	{
		Object o = null;
		Vector v = new Vector();
		SingleNameSpace[] spaces = Prism.getInstance().getCurrentWorld().getAllSpaces();
		for(int i=0; i<spaces.length; i++)
		{
			o = spaces[i].lookUp(classtype);
			if(o!=null) v.add(o);
		}
		if(v.size() == 0) return null;
		for (int i=0; i<v.size(); i++){
			if (!(v.get(i) instanceof ForeignDU))
				return (DU)v.get(i);
		}
		return (DU) v.get(0);
	}

	/**
	 * Every entry in the directory is tried as a name space, and one that fails to load is
	 * reported and skipped. An empty directory returns before this world is registered. A path
	 * that is not a directory throws inside the try and is swallowed, so nothing is loaded or
	 * registered.
	 */
	public void init(String path)
	{
		try
		{
			File location = new File(path);
			if(! location.isDirectory())
			{
				throw new RuntimeException("Invalid Prism world location. It has to be a directory");
			}
			
			File[] fs = location.listFiles();
			
			if(fs.length == 0){
				return;
			}
			SingleNameSpace[] spaces = new SingleNameSpace[fs.length];
			for(int i=0; i<spaces.length; i++)
			{
				try
				{
					spaces[i] = SingleNameSpace.initialize(fs[i].getAbsolutePath());
					System.out.println("got " + spaces[i].getName());
					mWorld.put(spaces[i].getName(),spaces[i]);
				}
				catch(Exception e)
				{
					System.out.println("Failed to load name space " + fs[i].getName());
				}
			}
			
			//set current world
			Prism.getInstance().setCurrentWorld(this);
		}
		catch(Exception e)
		{
			// initialisation problems are ignored
		}
	}
	

	public int getSize()
	{
		INameSpace[] spaces = getAllSpaces();
		int count = 0;
		for(int i=0; i<spaces.length; i++)
		{
			count += spaces[i].getSize();
		}
		return count;
	}

	/**
	 * Does nothing until a current space has been set.
	 */
	public void addDU(String name, Object cu)
	{
		if (mCurrentSpace != null)
		{
			mCurrentSpace.addDU(name, cu);
		}
		
	}

	public DUIterator getIterator()
	{
		INameSpace[] spaces = getAllSpaces();
		DUIterator[] iterators = new DUIterator[spaces.length];
		for(int i=0; i<spaces.length; i++)
		{
			iterators[i] = spaces[i].getIterator();
		}
		return new WorldIterator(this, iterators);
	}

	/**
	 * A failed directory check only prints a trace; each space is still given location_ and
	 * persisted.
	 */
	public void persist()
	{
		try
		{
			File f = new File(location_);
			if(! f.isDirectory())
			{
				throw new PrismException("The location for saving the Prism world must be a directory name");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		INameSpace[] spaces = getAllSpaces();
		for(int i=0; i<spaces.length; i++)
		{
			spaces[i].setPhysicalLocation(location_);
			spaces[i].persist();
		}
	}

	public void clear()
	{
		INameSpace[] spaces = getAllSpaces();
		for(int i=0; i<spaces.length; i++)
		{
			spaces[i].clear();
		}
	}

	public void setName(String name)
	{
		mName = name;
	}
	
	public String lookUpForeign(int key){
		throw new PrismException("Foreign types must be looked up within name spaces not worlds");
	}
	
	/**
	 * Stops at the first space that reports a declaring unit.
	 */
	public DU declaredIn(Method m)
	{
		Object o = null;
		SingleNameSpace[] spaces = Prism.getInstance().getCurrentWorld().getAllSpaces();
		for(int i=0; i<spaces.length; i++)
		{
			o = spaces[i].declaredIn(m);
			if(o != null) break;
		}
		return (o == null) ? null : (DU)o;
	}
	
	public Method getDeclaration(Method m)
	{
		Object o = null;
		SingleNameSpace[] spaces = Prism.getInstance().getCurrentWorld().getAllSpaces();
		for(int i=0; i<spaces.length; i++)
		{
			o = spaces[i].getDeclaration(m);
			if(o != null) break;
		}
		return (o == null) ? null : (Method)o;
	}
	
	public String getPhysicalLocation()
	{
		return location_;
	}

	public void setPhysicalLocation(String path)
	{
		location_ = path;
	}

	public String fullName()
	{
		return "PrismWorld";
	}

	/**
	 * Compares by identity only.
	 */
	public boolean isSameAs(SourceElement element)
	{
		if(element == this) return true;
		return false;
	}
}
