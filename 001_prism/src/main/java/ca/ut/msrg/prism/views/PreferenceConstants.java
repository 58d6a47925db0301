/*
 * Key strings under which the plug-in's settings are stored in its preference store; code that
 * writes a setting and code that reads it find the value only through the same key, so both should
 * go through these constants.
 */
package ca.ut.msrg.prism.views;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * The stored key text can differ from the constant name: P_PATH is kept under "prismajc" and
	 * P_ENGINE under "pg", so changing a string here orphans values already stored under the old
	 * key.
	 */
	public static final String P_PATH = "prismajc";//$NON-NLS-1$

	public static final String P_BIASED = "biased";//$NON-NLS-1$
	
	public static final String P_RANK_TYPE = "ranktype";//$NON-NLS-1$
	 
	public static final String P_QUAL_LEVEL = "quallevel";//$NON-NLS-1$
	
	public static final String P_PRISM_WORKING_DIR = "workingdir";//$NON-NLS-1$
	
	public static final String P_CONFIDENCELEVEL = "confidencelevel";//$NON-NLS-1$
	
	public static final String P_MODE = "mode";//$NON-NLS-1$
	
	public static final String P_ELEMENT_TYPE = "elementtype";//$NON-NLS-1$
	
	public static final String P_XBINARY = "xbinary";//$NON-NLS-1$
	
	public static final String P_CONCEPTS = "concept";//$NON-NLS-1$

	public static final String P_RAW = "raw";//$NON-NLS-1$
	
	public static final String P_LAST_PROJECT = "lastproject";//$NON-NLS-1$

	public static final String P_ENGINE = "pg";//$NON-NLS-1$
	
}
