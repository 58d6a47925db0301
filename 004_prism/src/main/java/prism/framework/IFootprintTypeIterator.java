package prism.framework;

import prism.framework.index.SourceElement;

/**
 * iterates the types or methods that the footprints of a set stand for
 */
public interface IFootprintTypeIterator {

	public boolean hasNext();

	public SourceElement next();
}
