/*
 * Holds process-wide state in one lazily created Prism object: the current DU, the DU iterator,
 * the task and the loaded PrismWorld, each set and read through plain accessors. getCurrentWorld
 * is the only getter that refuses to return null; it throws PrismException until setCurrentWorld
 * has stored a world.
 */
package prism;

import prism.error.PrismException;
import prism.framework.DUIterator;
import prism.framework.PrismTask;
import prism.framework.index.DU;
import prism.framework.index.PrismWorld;

public class Prism 
{	 
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private  Prism() { } 
	
	public void save() { }
	private static Prism mInstance; 
	
	private DUIterator mDUIterator; 
	 
	private PrismTask mPrismTask;

	private PrismWorld mCurrentWorld;
	
	private DU mCurrentDU;

	public void setCurrentDU(DU du)
	{
		this.mCurrentDU = du;
	}
  
	public DU getCurrentDU()
	{
		return this.mCurrentDU;
	}

	
	/** 
	 * Returns the single shared instance, creating it on first use.
	 *  
	 * @return the shared Prism instance
	 */
	public static synchronized Prism getInstance() 
	{ 
		// The method is synchronized, so two threads making the first call cannot each create
		// their own instance.
		if (mInstance == null) 
			mInstance = new Prism();
		return mInstance; 
	} 
	
	
	public DUIterator getDUIterator(){
		return mDUIterator; 
	}
	
	public void setDUIterator(DUIterator it){
		mDUIterator = it; 
	}
	
	public PrismTask getPrismTask(){		
		return mPrismTask;
	}
	
	public void setPrismTask(PrismTask mTask){		
		this.mPrismTask = mTask;
	}
	
	/**
	 * After this, getPrismTask returns null until another task is set.
	 */
	public void removePrismTask(){		
		mPrismTask = null;
	}
	
	
	
	/**
	 * Throws instead of returning null, so callers can chain calls such as lookUp on the result
	 * without a null check.
	 */
	public PrismWorld getCurrentWorld() {					
		if(mCurrentWorld == null)
				throw new PrismException("No indecies available. Please load a prism file");
			
		return this.mCurrentWorld;
	}

	public void setCurrentWorld(PrismWorld w) {		
		
		this.mCurrentWorld = w;
				
	}
	 	 

}
