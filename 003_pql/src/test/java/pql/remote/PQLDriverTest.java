/*
 * Starts PQL with a socket console on a free port and drives it through the remote client,
 * checking single queries, a batch and an info request against the fixture.
 */
package pql.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import pql.io.Fixture;
import pql.io.SocketConsoleTest;

import prism.framework.footprint.LightFootprint;

/**
 * The remote client against PQL's socket console on a loopback port.
 */
public class PQLDriverTest {

	@Test
	public void driverQueriesServer() throws Exception {
		PQLDriver d = new PQLDriver("localhost", SocketConsoleTest.startServer());
		d.init(null);
		assertTrue(d.processQuery("match type:\"" + Fixture.TYPE + "\";").getValue() instanceof Vector);
		Vector v = d.execute("match type:\"*..*\";");
		assertEquals(Fixture.TYPES, v.size());
		assertTrue(v.get(0) instanceof LightFootprint);
		// A batch of two queries gives a Vector of two results.
		assertEquals(2, d.executeBatch("batch { match type:\"*..*\"; match call:\"*..*.*(..)\" }").size());
		assertTrue(d.retrieveInfo("components").startsWith(Fixture.COMPONENT));
	}
}
