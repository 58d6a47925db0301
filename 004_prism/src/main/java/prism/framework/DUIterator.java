package prism.framework;

import prism.framework.index.DU;

/**
 * iterates the compile units of a name space
 */
public interface DUIterator {

	public boolean hasNext();

	public DU next();
}
