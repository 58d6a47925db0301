package ca.ut.msrg.prism.views;

/**
 * Provides the IDs for this plug-in and its perspective.
 * <p>
 * This interface declares static final fields only; it is not intended to be implemented.
 * </p>
 */
public interface IPerspectivePlugin {
	
	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "ca.ut.msrg.prism.views"; //$NON-NLS-1$

	/**
	 * The ID for the test perspective.
	 */
	public static final String TEST_PERSPECTIVE_ID = PLUGIN_ID + ".Perspective"; //$NON-NLS-1$

}
