package pql.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.WriteAbortedException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

import pql.PQL;

import prism.framework.footprint.LightFootprint;

/**
 * A client on a loopback port talking to PQL's socket console, started as PQL.main starts it
 * for "-host PORT".
 */
public class SocketConsoleTest {

	/** Starts PQL on the fixture with a socket console on a free loopback port; returns the port. */
	public static int startServer() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		String[] args = {Fixture.path(), "-host", Integer.toString(port)};
		PQL pql = new PQL();
		pql.init(args);
		pql.registerConsole(new SocketConsole(pql, port));
		pql.start();
		return port;
	}

	static Object reply(Socket s, String line) throws Exception {
		Writer w = new OutputStreamWriter(s.getOutputStream());
		w.write(line + "\n");
		w.flush();
		return ((IResult) new ObjectInputStream(s.getInputStream()).readObject()).getValue();
	}

	@Test
	public void linesGetResults() throws Exception {
		Socket s = new Socket("localhost", startServer());
		s.setSoTimeout(30000);
		Vector v = (Vector) reply(s, GUITest.QUERY);
		assertEquals(Fixture.TYPES, v.size());
		assertTrue(v.get(0) instanceof LightFootprint);
		assertNull(reply(s, "type t = \"a.B\";"));
		// a reply that cannot be written (list's elements) leaves the connection serving
		try { reply(s, "list"); } catch (WriteAbortedException e) {}
		assertEquals(Fixture.TYPES, ((Vector) reply(s, GUITest.QUERY)).size());
		assertTrue(((String) reply(s, "match ;")).startsWith("Syntax error"));
		s.close();
	}
}
