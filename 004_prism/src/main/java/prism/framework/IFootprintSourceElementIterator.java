package prism.framework;

import prism.framework.index.SourceElement;

/**
 * iterates the elements that the footprints of a set stand for
 */
public interface IFootprintSourceElementIterator {

	public boolean hasNext();

	public SourceElement next();
}
