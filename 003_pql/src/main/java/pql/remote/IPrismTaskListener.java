/*
 * Declares two no-argument callbacks, finished and failed, that return nothing.
 */
package pql.remote;

public interface IPrismTaskListener {

  public void finished();
  
  public void failed();
  
}
