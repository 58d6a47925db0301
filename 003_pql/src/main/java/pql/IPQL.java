/*
 * Declares a query service: setup from arguments, running query text into results, parsing or
 * finding tasks.
 */
package pql;

import pql.io.IResult;

import prism.framework.PrismTask;

public interface IPQL {
	public abstract void init(String[] args);

	public abstract IResult processQuery(String query);
	
	public abstract PrismTask parseQuery(String querystring);
	
	public abstract PrismTask getTask(String name);
	
}
