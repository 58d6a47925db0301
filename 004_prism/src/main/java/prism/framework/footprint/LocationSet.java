package prism.framework.footprint;

import java.util.List;

/**
 * the footprints of a set that lie in one type
 */
public class LocationSet {

	private String mName;
	private List mLocations;

	public LocationSet(String name, List locations) {
		mName = name;
		mLocations = locations;
	}

	public String getName() {
		return mName;
	}

	public List getLocations() {
		return mLocations;
	}
}
