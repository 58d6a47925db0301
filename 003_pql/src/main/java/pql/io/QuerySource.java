package pql.io;

import pql.PQL;

/**
 * Base class for runnable sources of PQL queries.
 *
 */
public abstract class QuerySource implements Runnable{

	/**
	 * Set through setPQL. Subclasses cannot read it because it is private.
	 */
	private PQL pql_;

	public void setPQL(PQL pql){
		pql_ = pql;
	}

}
