package prism.framework.index;

import prism.framework.DUIterator;

/**
 * iterates the DUs of every space of a world, one space after the other
 */
public class WorldIterator implements DUIterator {

	private PrismWorld mWorld;
	private DUIterator[] mIterators;
	private int pos_ = 0;

	public WorldIterator(PrismWorld world, DUIterator[] iterators) {
		mWorld = world;
		mIterators = iterators;
	}

	public boolean hasNext() {
		while (pos_ < mIterators.length && !mIterators[pos_].hasNext())
			pos_++;
		return pos_ < mIterators.length;
	}

	public DU next() {
		hasNext();
		return mIterators[pos_].next();
	}
}
