package prism.framework.footprint;

import java.io.Serializable;

import prism.framework.index.SourceElement;

/**
 * a place in the source: the element found there, its scope and its character
 * offsets, with an auxiliary datum
 */
public interface PrismFootprint extends Serializable {

	/**
	 * @return the element (or a String, e.g. a line of text) found at this place
	 */
	public Object getFootprint();

	public void setFootprint(Object footprint);

	public SourceElement getScope();

	public Object getAuxilary();

	public void setAuxilary(Object aux);

	/**
	 * the key that tells footprints apart in a set
	 */
	public String hashString();

	public int getStartPosition();

	public int getEndPosition();
}
