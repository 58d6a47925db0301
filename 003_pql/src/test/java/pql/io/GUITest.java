/*
 * Drives the PQL GUI panel without showing a window, taking the query field, history list, result
 * table and status label from fixed child positions. setUp runs a query for every type through a
 * PQL subclass. The subclass records each query text in sent and answers show commands with an
 * empty result, so tests can check what a click sent. Clicks are synthetic MouseEvents dispatched
 * to a component, with a click count of 2 for a double-click.
 */
package pql.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import pql.PQL;

/**
 * The GUI panel driven without a window: the query field, the history list, the result table
 * and its header, as PQL.main joins them.
 */
public class GUITest {

	/**
	 * Matches every type, so the table starts with one row per type of the index.
	 */
	static final String QUERY = "match type:\"*..*\";";

	/**
	 * Query texts in the order the panel sent them, show commands included.
	 */
	Vector sent = new Vector();
	JTextField field;
	JList history;
	JTable table;
	JLabel status;

	@Before
	public void setUp() throws Exception {
		PQL pql = new PQL() {
			public IResult processQuery(String q) {
				sent.add(q);
				// show starts an editor on this machine: record it only
				return q.startsWith("show ") ? new Result("") : super.processQuery(q);
			}
		};
		// Fixture.path builds the demo index on first use and returns the same path afterwards.
		pql.init(new String[] {Fixture.path()});
		GUI gui = new GUI(pql);
		// Children are read by position: 0 is the field, 1 and 2 the scroll panes around the list
		// and the table, 3 the label. A changed layout breaks these casts.
		field = (JTextField) gui.getComponent(0);
		history = (JList) ((JScrollPane) gui.getComponent(1)).getViewport().getView();
		table = (JTable) ((JScrollPane) gui.getComponent(2)).getViewport().getView();
		status = (JLabel) gui.getComponent(3);
		field.setText(QUERY);
		// postActionEvent fires the field's action listeners, as pressing Enter would, and so runs
		// the query.
		field.postActionEvent();
	}

	static void click(Component c, int x, int count) {
		// y is fixed at 5; on the table header, x decides which column the click hits.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, count, false));
	}

	List column(int col) {
		List l = new ArrayList();
		for (int i = 0; i < table.getRowCount(); i++) l.add(table.getValueAt(i, col));
		return l;
	}

	@Test
	public void queryShowsARowPerFootprint() {
		assertEquals(Fixture.TYPES, table.getRowCount());
		// The status text ends with a space after the word footprints.
		assertEquals(Fixture.TYPES + " footprints ", status.getText());
		assertEquals(QUERY, history.getModel().getElementAt(0));
		assertTrue(column(0).contains(Fixture.TYPE));
	}

	@Test
	public void historyDoubleClickRestoresCommand() {
		field.setText("");
		history.setSelectedIndex(0);
		click(history, 5, 2);
		assertEquals(QUERY, field.getText());
	}

	@Test
	public void headerClickSortsAndReverses() {
		click(table.getTableHeader(), 5, 1);
		List first = column(0);
		List sorted = new ArrayList(first);
		Collections.sort(sorted);
		// The first header click may sort either way, so the expected order is reversed when the
		// column came out descending.
		if (!sorted.equals(first)) Collections.reverse(sorted);
		assertEquals(sorted, first);
		click(table.getTableHeader(), 5, 1);
		// A second click on the same header must reverse the current order.
		Collections.reverse(first);
		assertEquals(first, column(0));
	}

	void query(String q) {
		field.setText(q);
		field.postActionEvent();
	}

	/** the show command that a double-click on the row of this footprint sends, less its positions */
	String show(String footprint) {
		int row = column(0).indexOf(footprint);
		table.setRowSelectionInterval(row, row);
		click(table, 5, 2);
		// The trailing positions are stripped, so the command compares against show and a name
		// alone.
		return sent.lastElement().toString().replaceAll(":\\d+:\\d+$", "");
	}

	@Test
	public void rowDoubleClickSendsShow() {
		table.setRowSelectionInterval(1, 1);
		click(table, 5, 2);
		assertTrue(sent.lastElement().toString().matches("show " + Pattern.quote("" + table.getValueAt(1, 0)) + ":\\d+:\\d+"));
		// a result of a type and calls: each row by its own scope
		query("match any:\"shop.Item\";");
		assertEquals("show shop.Item", show("shop.Item"));
		// The call row shows Cart, the type that holds the call, not the called method.
		assertEquals("show shop.Cart", show("boolean java.util.Vector.add(shop.Item)"));
	}

	@Test
	public void otherResultsShow() {
		query("match type:\"shop.Book\" or component:\"demo\";");
		click(table.getTableHeader(), 5, 1);
		// x 160 hits a later column. The type row, with C in the third column, then comes before
		// the component row, whose third cell is empty.
		click(table.getTableHeader(), 160, 1);
		assertEquals(Arrays.asList(new String[] {"C", ""}), column(2));
		query("declaredin(match type:\"shop.Book.*(..)\");");
		click(table.getTableHeader(), 5, 1);
		assertEquals("java.lang.String shop.Book.getAuthor():shop.Book", column(0).get(1));
		// A match with nothing after it is a syntax error, reported in the status label instead of
		// the table.
		query("match ;");
		assertTrue(status.getText().startsWith("Syntax error"));
	}
}
