package prism.framework;

import java.util.Vector;

import prism.framework.index.DU;
import prism.framework.index.SingleNameSpace;

/**
 * iterates the DUs of one name space. It works on a copy taken when it is made,
 * so DUs may be added to the space meanwhile.
 */
public class SingleNamespaceIterator implements DUIterator {

	private Object[] dus_;
	private int pos_ = 0;

	public SingleNamespaceIterator(SingleNameSpace space) {
		dus_ = space.getFlattened().values().toArray();
	}

	public boolean hasNext() {
		while (pos_ < dus_.length && !(dus_[pos_] instanceof DU))
			pos_++;
		return pos_ < dus_.length;
	}

	public DU next() {
		hasNext();
		return (DU)dus_[pos_++];
	}
}
