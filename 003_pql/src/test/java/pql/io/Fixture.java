package pql.io;

import pql.PQLTest;

/**
 * The index of src/test/resources/demo that the console tests query, built once as PQLTest
 * builds it.
 */
public class Fixture {
	public static final String COMPONENT = "demo";
	/** a type of the index, and how many types it holds */
	public static final String TYPE = "shop.Book";
	public static final int TYPES = 7;
	private static String path;

	public static synchronized String path() throws Exception {
		if (path == null) {
			PQLTest.index();
			path = "target/demo-index/demo.prism";
		}
		return path;
	}
}
