package dorrarel.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.PlainDocument;

import dorrarel.DorraRel;
import dorrarel.data.SectionData;
import dorrarel.data.TocData;
import dorrarel.util.NumberDocFilter;
import dorrarel.util.TableRowTransferHandler;
import dorrarel.util.TocDataTableModel;

/**
 * <code>TocFrame</code>
 *
 * Frame for editing the table of contents (TOC).
 *
 * Table columns :
 * [0] -> title
 * [1] -> section
 * [2] -> page no.
 * Each row also keeps a description of up to 20 characters.
 *
 */
@SuppressWarnings("serial")
public class TocFrame extends JFrame implements ActionListener {

	private JFrame owner;

	/*
	 * UI
	 */
	GridBagConstraints gbc;	// layout manager
	GridBagLayout gBag;

	// fields
	private JPanel				mTablePanel;
	// upper ( table )pane
	private JScrollPane mTableScrollPane;
	private JTable 				mTocTable;
	private JPanel 				mTableOptionPanel;
	// middle menu panel
	private JButton				mBtnTocAdd;
	private JButton				mBtnTocDel;
	private JButton				mBtnTocReset;
	private JButton				mBtnLoadFromSectionList;
	private JTextField		mTfRemoveTextLength;
	private JButton				mBtnRemoveFront;
	private JButton				mBtnRemoveBack;
	// table model
	private TocDataTableModel tableModel;
	private Vector<String> tableRow = new Vector<String>();	// table rows

	// description panel
	private JPanel				mDescriptionPane;
	private JLabel				mLbDescription;
	private JLabel				mLbCountDescription;
	private JTextArea			mTaDescription;
	// ok/cancel button
	private JPanel				mButtonPane;
	private JButton				mBtnOk;
	private JButton				mBtnCancel;


	/*
	 * data of global
	 */
	// main data
	private DorraRel binder;


	/**
	 *
	 * @param owner
	 */
	public TocFrame( String title, JFrame owner ) {
		super(title);

		this.owner = owner;
		// The owner must be a MainFrame. The binder is fetched before initializeUI because the
		// table model is built from it.
		this.binder = ((MainFrame) owner).getBinder();
		// initialize
		initializeUI();

		// load data
		initializeData();
	}

	@Override
	public void dispose()
	{
		// Closing from the title bar also ends up here because of DISPOSE_ON_CLOSE. That means OK,
		// Cancel and the title bar all re-enable and raise the owner.
		super.dispose();
		owner.toFront();
		owner.setEnabled(true);
	}

	/**
	 * UI initialization
	 */
	private void initializeUI(){
		setLayout(new BorderLayout());
		setBounds(100, 50, 800, 500);					//normal layout dimension;

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		try {
			// If the icon cannot be read, the frame keeps the default icon.
			setIconImage( ImageIO.read( TocFrame.class.getResource("/dorrarel/resource/binder_icon.png")) );
		} catch (IOException e1) {}

		// The model must exist before initTocTable, since the JTable is built on it.
		tableModel = new TocDataTableModel(binder);
		initTocTable();
		mTableScrollPane =  new JScrollPane(mTocTable);

		gBag = new GridBagLayout();
		gbc = new GridBagConstraints();
		mTableOptionPanel = new JPanel(gBag);					//layout manager registration, it has gbc - layout menager

		mBtnTocAdd = new JButton("+");
		mBtnTocAdd.addActionListener(this);
		mBtnTocDel = new JButton("-");
		mBtnTocDel.addActionListener(this);
		mBtnTocReset = new JButton("Revert");
		mBtnTocReset.addActionListener(this);
		mBtnLoadFromSectionList = new JButton("Import all");
		mBtnLoadFromSectionList.addActionListener(this);


		gbAdd(mBtnTocReset				, 0, 0, 1, 1, 0, GridBagConstraints.NONE);
		gbAdd(mBtnLoadFromSectionList	, 1, 0, 1, 1, 0, GridBagConstraints.NONE);
		// This blank label is the only cell with weight 1, so it takes the extra width and pushes
		// "+" and "-" to the right edge.
		gbAdd(new JLabel(" ")					, 2, 0, 1, 1, 1, GridBagConstraints.BOTH);
		gbAdd(mBtnTocAdd					, 3, 0, 1, 1, 0, GridBagConstraints.NONE);
		gbAdd(mBtnTocDel					, 4, 0, 1, 1, 0, GridBagConstraints.NONE);

		// remove the given number of characters from the front or back of the titles
		JPanel titleRemovePanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lbTitleRemove = new JLabel("Remove Title From : ");
		mTfRemoveTextLength = new JTextField(2);
		mTfRemoveTextLength.setText("0");
		PlainDocument doc = (PlainDocument)mTfRemoveTextLength.getDocument();
		doc.setDocumentFilter(new NumberDocFilter());
		mBtnRemoveFront = new JButton("Front");
		mBtnRemoveFront.addActionListener(this);
		mBtnRemoveBack = new JButton("Back");
		mBtnRemoveBack.addActionListener(this);

		titleRemovePanel.add(lbTitleRemove);
		titleRemovePanel.add(mBtnRemoveFront);
		titleRemovePanel.add(mTfRemoveTextLength);
		titleRemovePanel.add(mBtnRemoveBack);
		// This panel fills the rest of row 1 below the buttons.
		gbAdd(titleRemovePanel	, 0, 1, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 0, GridBagConstraints.BOTH);

		mTablePanel = new JPanel(new BorderLayout());
		mTablePanel.add(mTableScrollPane, BorderLayout.CENTER);
		mTablePanel.add(mTableOptionPanel, BorderLayout.SOUTH);
		add(mTablePanel, BorderLayout.CENTER);

		//'Description' text
		mDescriptionPane = new JPanel(null);
		mDescriptionPane.setPreferredSize(new Dimension(300,0));
		mLbDescription = new JLabel("Description");
		mLbDescription.setBounds(10, 0, 120, 30);
		//'description' text area
		mTaDescription = new JTextArea();
		mTaDescription.setBounds(10, 40, 280, 150);
		mTaDescription.setLineWrap(true);
		mTaDescription.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {}

			@Override
			public void keyReleased(KeyEvent e) {
				// The counter is refreshed on every key release. Text is copied into the selected
				// row only while it has 20 characters or fewer. Longer text turns red and is not
				// saved, so the row keeps its last valid description.
				mLbCountDescription.setText( "( " + mTaDescription.getText().length()+" / 20)");
				if( mTaDescription.getText().length() <= 20) {
					mLbCountDescription.setForeground(Color.black);
					// -1 means no row has been selected yet.
					if(currentSelectedIndex!=-1) {
						tableModel.getRowAt(currentSelectedIndex).setDescription( mTaDescription.getText() );
					}
				} else {
					mLbCountDescription.setForeground(Color.RED);
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {}
		});
		//text count
		mLbCountDescription = new JLabel( "( 0 / 20)" );
		mLbCountDescription.setBounds(240, 190, 50, 30);
		//composite
		mDescriptionPane.add(mLbDescription);
		mDescriptionPane.add(mTaDescription);
		mDescriptionPane.add(mLbCountDescription);
		add(mDescriptionPane, BorderLayout.EAST);


		// ok / cancel button
		mBtnOk = new JButton("OK");
		mBtnOk.addActionListener(this);
		mBtnCancel = new JButton("Cancel");
		mBtnCancel.addActionListener(this);
		mButtonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mButtonPane.add(mBtnCancel);
		mButtonPane.add(mBtnOk);
		add(mButtonPane, BorderLayout.SOUTH);

	}

	/**
	 * adds a component to the table option panel with the given grid constraints
	 * @param c component to add
	 * @param x grid x
	 * @param y grid y
	 * @param w gird width
	 * @param h grid height
	 * @param weight weight
	 * @param fill fill option
	 */
	private void gbAdd(JComponent c,int x,int y,int w,int h,int weight,int fill){
		gbc.fill = fill;
		gbc.gridx=x;gbc.gridy=y;
		gbc.gridwidth=w;gbc.gridheight=h;
		gbc.weightx=weight;
		// The shared gbc is reused, so each call resets every field it relies on.
		gbc.insets = new Insets(2,2,2,2);
		mTableOptionPanel.add(c,gbc);
	}

	/**
	 * Holds the row whose description is edited, or -1 before any selection.
	 */
	private int currentSelectedIndex = -1;
	/**init TOC table*/
	private void initTocTable() {
		mTocTable = new JTable( this.tableModel );
		mTocTable.setDragEnabled(true);
		mTocTable.setDropMode(DropMode.INSERT_ROWS);
		mTocTable.setTransferHandler(new TableRowTransferHandler(mTocTable));
		mTocTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				System.out.println(mTocTable.getSelectedRow() + " " + e.getFirstIndex() + " " + e.getLastIndex() + " " + e.getValueIsAdjusting() );
				// While the selection is still changing, the first index of the changed range is
				// used. Once it settles, the selected row is used. If nothing is selected, the
				// previous index is kept.
				if(e.getValueIsAdjusting()) {
					currentSelectedIndex = e.getFirstIndex();
					mTaDescription.setText(tableModel.getRowAt(currentSelectedIndex).getDescription());
					mLbCountDescription.setText( "( " + mTaDescription.getText().length()+" / 20)");
				}else if(mTocTable.getSelectedRow()!=-1) {
					currentSelectedIndex = mTocTable.getSelectedRow();
					mTaDescription.setText(tableModel.getRowAt(currentSelectedIndex).getDescription());
					mLbCountDescription.setText( "( " + mTaDescription.getText().length()+" / 20)");
				}

			}
		});


		// section name
		JComboBox cbSectionName = new JComboBox();
		// The combo box lists the section names as they are when the frame opens. Sections added
		// later do not appear.
		ArrayList<SectionData> tmpArySectionData = binder.getArySectionData();
		for( SectionData tmpSectionData : tmpArySectionData ) {
			cbSectionName.addItem(tmpSectionData.getName());
		}
		// attach to table column
		mTocTable.getColumnModel().getColumn(0).setMinWidth(150);
		mTocTable.getColumnModel().getColumn(1).setMinWidth(150);
		mTocTable.getColumnModel().getColumn(1).setCellEditor( new DefaultCellEditor(cbSectionName) );
		// page number
		mTocTable.getColumnModel().getColumn(2).setMinWidth(70);
		mTocTable.getColumnModel().getColumn(2).setMaxWidth(70);


	}

	/**
	 * data load
	 */
	private void initializeData() {
		tableModel.initRowData(binder.getAryTocData());
	}

	/**
	 * add TOC item implementation
	 */
	private void addToc() {
		// A new row has an empty section, so OK rejects it until a section is chosen.
		TocData tmpTocData = new TocData("title", "", "0", "" );	// section name stays empty until the user selects one
		tableModel.addRow(tmpTocData);
	}

	/**
	 * del TOC item implementation
	 */
	private void delSelection() {
		int[] rows = mTocTable.getSelectedRows();
		// Rows are removed from last to first. getSelectedRows is ascending, so each removal
		// leaves the indexes still to be removed unchanged.
		for( int i = rows.length-1 ; i >= 0 ; i-- ){
			int row = rows[i];
			tableModel.removeRow(row);
		}
		mTaDescription.setText("");
		// The removed rows were the selection, so no row takes the description until one is selected.
		currentSelectedIndex = -1;
	}

  /**
   * reset one section data to initial state
   */
  private void resetSelection() {
    // Only the first selected row is reset.
    int targetIndex = mTocTable.getSelectedRow();
    if(targetIndex == -1 ) {
      JOptionPane.showMessageDialog(null, "Toc is not Selected");
      return;
    }
    tableModel.resetRow(targetIndex);
  }

	/**
	 * validate the TOC rows, store them and close
	 */
	private void disposeWithOk() {
		ArrayList<TocData> tmpAryToc = tableModel.getAllRows();

		// With an empty table, the binder's existing TOC is left unchanged and the frame just
		// closes.
		if(tmpAryToc.size()>0) {
			// validation : first TOC item must be first section's first page
			if( !tmpAryToc.get(0).getSectionName().equals(binder.getArySectionData().get(0).getName()) || !tmpAryToc.get(0).getPageIndex().equals("0") ) {
				JOptionPane.showMessageDialog(null, "First TOC item Must be first section's first page");
				return;
			}

			// validation. not allows empty section list data.
			// sort check
			int lastSectionOrder = -1;

			// Maps each section name to its position in the section list. If names are duplicated,
			// the last position wins.
			HashMap<String, Integer> sectionOrderMap = new HashMap<String, Integer>();
			for( int i = 0 ; i < binder.getArySectionData().size() ; i++) {
				sectionOrderMap.put(binder.getArySectionData().get(i).getName(), i);
			}
			for( TocData tmpToc : tmpAryToc) {
				if(tmpToc.getSectionName().equals("")){
					JOptionPane.showMessageDialog(null, "Item not specified section exists." );
					return;
				}
				System.out.println(lastSectionOrder + " ? " +  sectionOrderMap.get(tmpToc.getSectionName()) + " size :" + sectionOrderMap.size());
				// Section positions must never decrease, and equal positions are allowed. For
				// sections A, B, C, the TOC A, A, C passes, while A, C, B fails at B because 1 <
				// 2.
				if( sectionOrderMap.get(tmpToc.getSectionName()) < lastSectionOrder){
					JOptionPane.showMessageDialog(null, "Invalid TOC order" );
					return;
				}
				lastSectionOrder = sectionOrderMap.get(tmpToc.getSectionName());
			}

			// The rows are stored only after every check passes. Any failure returns and leaves
			// the frame open.
			binder.setAryTocData(tmpAryToc );
		}

		// and. close
		dispose();
	}

	/**
	 * 	load data from section list
	 */
	private void loadFromSectionList() {
		for(SectionData sectionData : binder.getArySectionData() ) {

			// title is the section name without ".section"
			String sectionName = sectionData.getName();
			if(sectionName.contains(".section")) {
				// The name is cut at the first ".section". For example, "intro.section" becomes
				// "intro" and "a.section.b" becomes "a".
				sectionName = sectionName.substring(0, sectionName.indexOf(".section"));
			}
			// Rows are appended, so existing rows stay and a second import duplicates them.
			TocData tmpTocData = new TocData(sectionName, sectionData.getName(), "0", "" );
			tableModel.addRow(tmpTocData);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == mBtnTocAdd) {
			addToc();
		}else if(source == mBtnTocDel) {
			delSelection();
		}else if(source == mBtnTocReset) {
			resetSelection();
		}else if(source == mBtnOk) {
			disposeWithOk();
		}else if(source == mBtnCancel) {
			dispose();
		}else if(source == mBtnLoadFromSectionList) {
			loadFromSectionList();
		}else if(source == mBtnRemoveFront) {
			// An empty field counts as 0, which removes nothing.
			tableModel.removeTitleFront(Integer.parseInt("0" + mTfRemoveTextLength.getText()));
		}else if(source == mBtnRemoveBack) {
			tableModel.removeTitleBack(Integer.parseInt("0" + mTfRemoveTextLength.getText()));
		}

	}

}
