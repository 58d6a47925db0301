package pql.io;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import pql.IPQL;

import prism.framework.Util;
import prism.framework.footprint.AbsLocation;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.SentMessage;

/**
 * This class provided the Java GUI for PQL. In particular, one text area includes the command history list. User command can enter through a
 * text field. The system result will be displayed in a table. Each row in the table represents one footprint.
 */
public class GUI
			extends JPanel
			implements IConsole, ActionListener, TableModelListener {
	
	/**
	 * Each row is a colon-separated footprint string. Fields 3, 0 and 4 fill Footprint, Scope and
	 * Info.
	 */
	private Vector rowdata = new Vector();
	private String[] columnnames = {"Footprint","Scope","Info" };
	private JTextField textField;
	private JList textArea;
	private JLabel statusArea = new JLabel();
	private JTable table;
	private IPQL pql_;
	/**
	 * Model index of the last clicked header. Clicking it again flips toggle_ to reverse the
	 * order.
	 */
	private int selectedheader_;
	private boolean toggle_ = false; 
	/**
	 * Scope code of the last footprint shown, and of each footprint row by its text. getViString
	 * returns null for a row without one and for unhandled codes.
	 */
	private int level_ = -1;
	private Hashtable levels_ = new Hashtable();
	private Vector commandhistory_ = new Vector();

	public GUI(IPQL pql) {
		super(new GridBagLayout());
		pql_ = pql;
		textField = new JTextField(20);
		textField.setFont(new java.awt.Font("courier new", Font.PLAIN, 14));
		textField.addActionListener(this);
		textArea = new JList();

		textArea.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					int sel = textArea.getSelectedIndex();
					// The list shows commandhistory_ itself, so the selected index maps directly
					// to the stored command.
					textField.setText(commandhistory_.get(sel).toString());
				}
			}
		});

		textArea.setFont(new java.awt.Font("courier new", Font.PLAIN, 14));
		JScrollPane scrollPane =
			new JScrollPane(
				textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		//Add Components to this container, using the GridBagLayout.
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;

		//natural height, maximum width  	
		c.fill = GridBagConstraints.HORIZONTAL;
		add(textField, c);

		c.fill = GridBagConstraints.BOTH;

		c.weightx = 1.0;
		c.weighty = 1.0;
		add(scrollPane, c);
		table =
			new JTable(new AbstractTableModel() {
				public String getColumnName(int col) {
					return columnnames[col];
				}
				public int getRowCount() {
					return rowdata.size();
				}
				public int getColumnCount() {
					return columnnames.length;
				}
				public Object getValueAt(int row, int col) {
					// E.g. "S:10:20:F:I" shows F, S and I. A row of fewer than four fields (a
					// list or declaredin entry) shows whole under Footprint.
					String[] s = rowdata.get(row).toString().split(":");
					if (s.length < 4) {
						return col == 0 ? rowdata.get(row).toString() : "";
					} else {
						String[] data = new String[3];
						data[0] = s[3];
						data[1] = s[0];
						if (s.length > 4) {

							data[2] = s[4];
						} else {

							data[2] = "";
						}
						return data[col];
					}
				}
				public boolean isCellEditable(int row, int col) {
					return false;
				}
				public void setValueAt(Object value, int row, int col) {
					// Ignores its arguments and is used only to tell the table that all rows
					// changed.
					fireTableDataChanged();
				}

			});

		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					showSelectedRow(table);
				}
			}
		});	
		
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent evt) {
		        JTable table = ((JTableHeader)evt.getSource()).getTable();
		        TableColumnModel colModel = table.getColumnModel();
		        

		        // The index of the column whose header was clicked
		        int vColIndex = colModel.getColumnIndexAtX(evt.getX());
		        int mColIndex = table.convertColumnIndexToModel(vColIndex);

		        // Clicking the same header again reverses the sort direction.
		        if (mColIndex == selectedheader_) toggle_ = !toggle_;
		        
		        // remember this selected header
		        selectedheader_ = mColIndex;

		        sort();
		        
		        
		    }
		});
		
		scrollPane =
			new JScrollPane(
				table,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
				
				
		add(scrollPane, c);
		statusArea.setSize(100, 100);
		add(statusArea);
		table.setFont(new java.awt.Font("arial", Font.PLAIN, 14));

	}
	
	private void sort()
	{
		// Rows are sorted by passing them through a TreeSet and copying them back into rowdata.
		TreeSet set = new TreeSet(new Comparator(){
			public int compare(Object o1, Object o2) {
				// Swapping the operands inverts the ordering.
				if (toggle_){
					Object temp = o2;
					o2 = o1;
					o1 = temp;
				}
				String[] seqleft = o1.toString().split(":");
				String[] seqright = o2.toString().split(":");
				int value = 0;
				switch(selectedheader_){
				case 0: // footprint
					value = (seqleft.length > 3 ? seqleft[3] : o1.toString())
						.compareTo(seqright.length > 3 ? seqright[3] : o2.toString()); break;
				case 1: // scope
					value = seqleft[0].compareTo(seqright[0]); break;
				case 2: // info
					// A row without a fifth field has an empty Info.
					if (seqleft.length > 4) {
						value = seqleft[4].compareTo(seqright.length > 4 ? seqright[4] : ""); break;
					}else {
						value = 0; break;
					}
				}
				
				// never report equality, so the set keeps rows with equal keys
				if (value == 0) return -1;
				else return value;
			}

		});
		
		Iterator it = rowdata.iterator();
		while(it.hasNext()) set.add(it.next());
		rowdata.clear();
		rowdata.addAll(set);
		table.getModel().setValueAt(null,0,0);           
	}

	private void showSelectedRow(JTable table) {
		table.getModel();
		// Double-clicking a row sends a show command through the same path as typed input.
		String s = getViString(rowdata.get(table.getSelectedRow()).toString());
		if (s != null) pql_.processQuery("show "+s);
	}

	// levels_ holds the scope of each displayed footprint row
	private String getViString(String info){
		String s[] = info.split(":");
		Object level = levels_.get(info);

		// Which field names the source unit depends on the row's level. Fields 1 and 2 are always
		// kept as the position, e.g. level 8 with "a.B:10:20:x" gives "a.B:10:20".
		switch (level == null ? -1 : ((Integer)level).intValue()) {
			case 0 :
				return s[4] + ":" + s[1] + ":" + s[2] ;
			case 2 :
				return s[3] + ":" + s[1] + ":" + s[2] ;
			case 8 :
				return s[0] + ":" + s[1] + ":" + s[2] ;
			case 16 :
			case 32 :
			case 64 :
				// A method signature in field 0 is reduced to its declaring type.
				if (s[0].indexOf("(") >= 0){
					return getTypeOutofMethodInfo(s[0])+ ":" + s[1] + ":" + s[2];
				}else {
					return s[0] + ":" + s[1] + ":" + s[2] ; 
				}
			default :
				break;
		}
		return null;
	}
	
	/**
	 * Takes the second space-separated word, cuts it at '(' and drops the last dotted part, e.g.
	 * "void a.B.m(int)" gives "a.B".
	 */
	private String getTypeOutofMethodInfo(String s){
		String[] ts = s.split(" ");
		ts = ts[1].split("[(]");
		return ts[0].substring(0,ts[0].lastIndexOf('.'));
	}
	/** Create the GUI and show it.
	 */
	private void createAndShowGUI() {
		//Create and set up the window.
		JFrame frame = new JFrame("PQL");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Create and set up the content pane.
		this.setOpaque(true); //content panes must be opaque
		frame.setContentPane(this);

		//Display the window.
		frame.pack();
		frame.setVisible(true);
		// The icon path is resolved against the working directory.
		frame.setIconImage(getToolkit().getImage("icon/prism.gif"));
	}

	public void run() {
		createAndShowGUI();

	}

	public void actionPerformed(ActionEvent arg0) {

		String text = textField.getText();

		// Every entered command goes into history, even one that fails.
		commandhistory_.add(text);

		textArea.setListData(commandhistory_);

		textField.selectAll();
		Result r = (Result) pql_.processQuery(text);
		// Rows are cleared first, so a null result leaves no rows.
		rowdata.clear();
		levels_.clear();

		if (r.getValue() == null) {
			return;
		}

		if (r.getValue() instanceof Vector) {
			Vector v = (Vector) r.getValue();
			rowdata.addAll(v);
		}else if (r.getValue() instanceof FootprintSet) {

			FootprintSet set = (FootprintSet) r.getValue();

			if (set.size() > 0){
				Iterator it = ((FootprintSet) r.getValue()).getIterator();

				while (it.hasNext()) {
					AbsLocation location = (AbsLocation) it.next();
					Object footprint = location.getFootprint();

					if (footprint instanceof String) {
						// String footprints get level 128, which getViString does not handle.
						level_ = 128;
					} else {
						level_ = Util.getScope(footprint);
						if (footprint instanceof SentMessage){
							SentMessage msg = (SentMessage) footprint;
							if (msg.isFieldRef_) {
								// Field references use level 64 whatever scope Util reports.
								level_ = 64;
							}
						}
					}

					// A colon is always appended, so an Info slot follows the location text even
					// without an auxiliary value.
					String aux =
						(location.getAuxilary() == null)
							? ":"
							: ":" + location.getAuxilary().toString();

					levels_.put(location.toString() + aux, Integer.valueOf(level_));
					rowdata.add(location.toString() + aux);

				}

			}
		}

		// Any cell write fires a full data-changed refresh.
		table.getModel().setValueAt(null, 0, 0);

		// A message, such as a syntax error, shows in place of the count.
		statusArea.setText(r.getValue() instanceof String ? (String) r.getValue() : rowdata.size()+ " footprints ");
		repaint();
	}

	public void tableChanged(TableModelEvent arg0) {

	}

}
