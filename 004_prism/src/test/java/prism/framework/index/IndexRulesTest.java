/*
 * Checks index rules that must hold across persist and load. A foreign supertype shared by two
 * classes is one object with both classes as children, loaded elements refer to the loaded space,
 * and locations print in fixed text forms. Spaces come from IndexPersistTest.build, extended where
 * needed, and are saved to and read back from a JUnit temporary folder.
 */
package prism.framework.index;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prism.framework.footprint.AbsLocation;
import prism.framework.footprint.LightFootprint;
import prism.framework.footprint.Location;

public class IndexRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SingleNameSpace persistAndLoad(SingleNameSpace space) {
		space.setPhysicalLocation(tmp.getRoot().getPath());
		space.persist();
		return SingleNameSpace.initialize(new File(tmp.getRoot(), space.getName()).getPath());
	}

	/** a second class with the same foreign parent, and a foreign type known before persist */
	private SingleNameSpace buildShared() {
		SingleNameSpace space = IndexPersistTest.build("s", "p");
		JDU b = new JDU("p", "B", "/src/B.java", space, JDU.CLASS);
		b.setScope(space);
		space.addDU(b.fullName(), b);
		space.setExtends(b.fullName(), "java.lang.Thread");
		// Serializable is known only as a foreign type, neither a parent nor a receiver, and must
		// still be found after loading.
		space.addForeignDU("java.io.Serializable");
		return space;
	}

	@Test
	public void foreignTypesAndParents() {
		SingleNameSpace space = buildShared();
		SingleNameSpace loaded = persistAndLoad(space);
		assertNotNull(loaded);
		OODU a = (OODU)space.lookUp("p.A");
		OODU b = (OODU)space.lookUp("p.B");
		ForeignDU thread = (ForeignDU)space.lookUp("java.lang.Thread");
		assertSame(thread, a.getParents()[0]);
		assertSame(thread, b.getParents()[0]);
		assertEquals(2, thread.getChildren().length);
		assertEquals("Thread", thread.getName());
		assertEquals("java.lang", thread.getPackageName());
		assertFalse(thread.isNative());
		// isSameAs works across spaces: the loaded Thread matches the original, String does not,
		// and a JDU named xp.A does not match p.A.
		assertTrue(loaded.lookUp("java.lang.Thread").isSameAs(thread));
		assertFalse(loaded.lookUp("java.lang.String").isSameAs(thread));
		assertTrue(loaded.lookUp("java.io.Serializable") instanceof ForeignDU);
		assertFalse(new JDU("xp", "A", null, space, JDU.CLASS).isSameAs(a));
		// The loaded space is saved again under the name t, and its foreign types must survive
		// that second round.
		loaded.setName("t");
		assertTrue(persistAndLoad(loaded).lookUp("java.lang.Thread") instanceof ForeignDU);
	}

	@Test
	public void identityAfterLoading() {
		SingleNameSpace space = buildShared();
		// Index 1 is run, after the constructor einit, as IndexPersistTest.check expects.
		JMethod r = (JMethod)space.lookUp("p.A").getMethods()[1];
		// A second if block on run, whose condition is the println call, so two blocks must come
		// back after loading.
		ControlBlock w = new ControlBlock(ControlBlock.getID("if"));
		w.setScope(r);
		w.setLocation(new AbsLocation(r, w, 86, 120));
		space.lookUp("p.A").hashControlBlock(w, r.getSentMessages()[0]);
		SingleNameSpace loaded = persistAndLoad(space);
		OODU a = (OODU)loaded.lookUp("p.A");
		assertSame(a.getParents()[0], ((OODU)loaded.lookUp("p.B")).getParents()[0]);
		assertEquals(2, a.getCBs().length);
		SentMessage call = a.getMethods()[1].getSentMessages()[0];
		assertSame(loaded, call.getSpace());
		assertSame(loaded, a.getParents()[0].getSpace());
		assertEquals("java.lang.Thread", a.getParents()[0].fullName());
	}

	@Test
	public void locationStrings() {
		SingleNameSpace space = IndexPersistTest.build("c", "p");
		// Location text is scope, start, end and element, with an empty scope for the space
		// itself.
		assertEquals(":0:0:c", space.getLocation().toString());
		JDU a = (JDU)space.lookUp("p.A");
		ControlBlock cb = a.getCBs()[0];
		AbsLocation l = (AbsLocation)cb.getLocation();
		assertEquals("void p.A.run():86:120:if void p.A.run()", l.toString());
		assertEquals(l.toString(), l.hashString());
		assertEquals(l.toString(), new LightFootprint(l).toString());
		AbsLocation fl = (AbsLocation)a.getFieldByName("name").getLocation();
		assertEquals("p.A:50:54:java.lang.String p.A.name", new LightFootprint(fl).toString());
		// Two locations for one type name are both kept, in a Vector under that name in
		// getFlattened.
		space.addTypeLocation("x.T", new Location(space, "x.T", 1, 2));
		space.addTypeLocation("x.T", new Location(space, "x.T", 3, 4));
		assertEquals(2, ((java.util.Vector)space.getFlattened().get("x.T")).size());
		// for shares the id of while, while switch has its own.
		assertEquals(ControlBlock.WHILE, ControlBlock.getID("for"));
		assertEquals(ControlBlock.SWITCH, ControlBlock.getID("switch"));
	}
}
