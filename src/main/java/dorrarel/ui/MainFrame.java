/*
 * A Swing window for editing one binder: a table of section folders with an editor below it, plus
 * "Book Info" and "Options" tabs on the east side. Every button and menu item reports to the
 * single actionPerformed, which dispatches on the event source. The binder object holds the
 * section and TOC lists that the table model, the TOC window, saving and generation all read.
 * Selecting a row fills mSelectedSectionData, which applySectionChanged then writes back.
 * makeBindNSDict defines the property-list keys that saveBind writes, openBind validates and
 * reads, and generate passes to GenerateMBook.
 */
package dorrarel.ui;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicTextFieldUI;

import dorrarel.DorraRel;
import dorrarel.Main;
import dorrarel.data.BinderFileChooser;
import dorrarel.data.GenerateType;
import dorrarel.data.SectionData;
import dorrarel.data.TocData;
import dorrarel.swingui.JTextFieldHintUI;
import dorrarel.util.FileUtil;
import dorrarel.util.GenerateMBook;
import dorrarel.util.SectionTableModel;
import dorrarel.util.TableRowTransferHandler;
import dorrarel.util.XmlParser;

/**
 * The frame is its own ActionListener, so one instance is registered on every button and menu
 * item, and actionPerformed tells them apart by source identity.
 */
@SuppressWarnings("serial")
public class MainFrame extends JFrame implements ActionListener{
	/***************
	 * MenuBar
	 ***************/
	private JMenuItem menuItem_newBind;
	private JMenuItem menuItem_loadBind;
	private JMenuItem menuItem_saveBind;
	
	/***************
	 * TablePanel
	 ***************/
	private JPanel mTablePanel;
	private JScrollPane mTableScrollPane;
	private JTable mSectionTable;
	private SectionTableModel tableModel;
	
	/***************
	 * TablePanel Components
	 ***************/
	private JButton mBtnSectionAdd;
	private JButton mBtnSectionDel;
	private JButton mBtnSectionSort;
	
	private JLabel mLbPages;
	private JTextField mTfPages;
	private JLabel mLbSections;
	private JTextField mTfSections;
	
	private JLabel lbSectionInfo;
	
	private JTextArea mTaSectionDesc;
	private JLabel mLbSectionDescTextLimit;
	private JTextField mTfSectionTitle;
	private JLabel mLbSectionThumbnail;
	private JButton mBtSectionThumbChange;
	private JButton mBtnApplySectionChanged;
	
	/***************
	 * OptionPanel
	 ***************/
	private JPanel mOptionPanel;
	
	private JLabel mLbBookTitle;
	private JTextField mTfBookTitle;
	
	private JLabel mLbSubTitle;
	private JTextField mTfSubTitle;
	
	private JLabel mLbAuthor;
	private JTextField mTfAuthor;

	private JLabel mLbPublisher;
	private JTextField mTfPublisher;
	
	private JLabel mLbDescription;
	private JTextArea mTaDescription;
	
	private JLabel mLbCoverImage;
	private JTextField mTfCoverImage;
	private JButton mBtnCoverImage;
	
	private JLabel mLbCoverMovie;
	private JTextField mTfCoverMovie;
	private JButton mBtnCoverMovie;
	
	private JLabel mLbIapId;
	private JTextField mTfIapId;
	
	private JLabel mLbIapStartPage;
	private JTextField mTfIapStartPage;
	
	private JLabel mLbOrientation;
	private ButtonGroup mbgOrientation;
	private JRadioButton mRbOrientation_Both;
	private JRadioButton mRbOrientation_Portrait;
	private JRadioButton mRbOrientation_Landscape;
	/**
	 * These action commands are what makeBindNSDict saves under the Orientation key, and the
	 * openBind switch matches the same strings, so changing them breaks reading previously saved
	 * .bind files.
	 */
	private final static String ACTION_ORI_BOTH = "0";
	private final static String ACTION_ORI_PORTRAIT = "1";
	private final static String ACTION_ORI_LANDSCAPE = "2";
	
	private JCheckBox mCbBlockAllWebBoxes;
	private JCheckBox mCbPageCurling;
	private JCheckBox mCbPageSoundVolumeOff;
	
	private JButton mBtnEditToc;
	private JComboBox<String> mCbGenerateType;
	private JButton mBtnGenerate;
	private JProgressBar mProgress;
	
	/***************
	 * FileChooser
	 ***************/
	private JFileChooser mFcAddSection;
	private JFileChooser mFcCoverImage;
	private JFileChooser mFcCoverMovie;
	private JFileChooser mFcExportMBook;
	private JFileChooser mFcLoadBind;
	private JFileChooser mFcSaveBind;
	private JFileChooser mFcSectionThumbnail;
	
	/**
	 * Holds the folders from the last add-section dialog; each one is handed to addSectionDir in
	 * turn.
	 */
	private File[] addTargetDirs;
	/**
	 * Set only by the cover chooser or by openBind from CoverPath, not by typing in mTfCoverImage;
	 * generate checks this file, not the text field.
	 */
	private File mFileCoverImage;
	private File mFileCoverMovie;
	private File mFileExportMBook;
	private File mFileLoadBind;
	private File mFileSaveBind;
	/**
	 * Pending thumbnail for the selected section; null means none is pending. applySectionChanged
	 * consumes it and resets it, and cancelling the chooser also clears it.
	 */
	private File mFileSectionThumbnail;
	
	private DorraRel binder;
	/**
	 * Set by the table selection listener and read by applySectionChanged, which sets it back to
	 * null after writing.
	 */
	private SectionData mSelectedSectionData;

	/**
	 * Create the application.
	 */
	public MainFrame(String title, DorraRel binder) {
		super(title);
		// binder must be stored before initialize runs, because the table model is constructed
		// from it there.
		this.binder = binder;
		initialize();
	}
	
	public DorraRel getBinder(){
		return binder;
	}
	
	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// A failed icon read is swallowed and the frame keeps the default icon.
		try {
			setIconImage(ImageIO.read(MainFrame.class.getResource("/dorrarel/resource/binder_icon.png")));
		} catch( IOException e ) {
		}
		
		/***************
		 * Create File Choosers
		 ***************/
		mFcAddSection = new JFileChooser();
		// Multi-select of directories only; each selected folder is expected to contain a
		// SectionInfo.xml.
		mFcAddSection.setMultiSelectionEnabled( true );
		mFcAddSection.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		
		// Files and directories are both selectable; generate appends ".mBook" to whatever path is
		// chosen.
		mFcExportMBook = new BinderFileChooser();
		mFcExportMBook.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
		
		mFcCoverImage = new JFileChooser();
		mFcCoverImage.setFileSelectionMode( JFileChooser.FILES_ONLY );
		// The suffix list comes from the installed ImageIO readers, so only formats ImageIO can
		// decode are offered.
		mFcCoverImage.setFileFilter(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes()));
		
		mFcCoverMovie = new JFileChooser();
		mFcCoverMovie.setFileSelectionMode( JFileChooser.FILES_ONLY );
		mFcCoverMovie.setFileFilter( new FileNameExtensionFilter(".avi", "avi") );
		
		mFcLoadBind = new JFileChooser();
		mFcLoadBind.setFileSelectionMode( JFileChooser.FILES_ONLY );
		mFcLoadBind.setFileFilter( new FileNameExtensionFilter(".bind", "bind") );
		
		mFcSaveBind = new JFileChooser();
		mFcSaveBind.setFileSelectionMode( JFileChooser.FILES_ONLY );
		mFcSaveBind.setFileFilter( new FileNameExtensionFilter(".bind", "bind") );
		
		mFcSectionThumbnail = new JFileChooser();
		mFcSectionThumbnail.setFileSelectionMode( JFileChooser.FILES_ONLY );
		mFcSectionThumbnail.setFileFilter( new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes()) );
		
		/***************
		 * MainFrame
		 ***************/
		getContentPane().setLayout(new BorderLayout());
		setBounds(100, 50, 1200, 700);
		// DISPOSE_ON_CLOSE routes closing through the overridden dispose, which may end the whole
		// process.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		/***************
		 * MenuBar
		 ***************/
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu menu = new JMenu("File");
		menuBar.add(menu);

		menuItem_newBind = new JMenuItem("New .bind");
		menuItem_newBind.addActionListener(this);
		menu.add(menuItem_newBind);
		
		menuItem_loadBind = new JMenuItem("Open .bind");
		menuItem_loadBind.addActionListener(this);
		menu.add(menuItem_loadBind);
		
		menuItem_saveBind = new JMenuItem("Save .bind");
		menuItem_saveBind.addActionListener(this);
		menu.add(menuItem_saveBind);
		
		/***************
		 * mTablePanel
		 ***************/
		tableModel = new SectionTableModel(binder);
		
		// Overrides the tooltip to show the path of the section under the mouse.
		mSectionTable = new JTable( tableModel ){	
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				Point p = e.getPoint();
				// rowAtPoint gives -1 below the last row, so the check skips it, and any
				// RuntimeException from the model is swallowed, so the tooltip is null and none
				// shows.
				int rowIndex = rowAtPoint(p);
				try {
					if( rowIndex >= 0 ){
						tip = ((SectionTableModel) getModel()).getRowAt(rowIndex).getPath();
					}
				} catch (RuntimeException e1) {
				}
				return tip;
			}
		};
		
		// While the selection is still adjusting, or nothing is selected, the section editor is
		// disabled. Only a settled single selection loads its SectionData into the editor.
		mSectionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selectedRow = mSectionTable.getSelectedRow();
				if( e.getValueIsAdjusting() || selectedRow == -1 ){
					setSectionInfoEnable( false );
				}else{
					setSectionInfoEnable( true );
					mSelectedSectionData = tableModel.getRowAt( selectedRow );
					setSectionInfo( mSelectedSectionData );
				}// end of if
			}// end of valueChanged
		});
		// Rows are reordered by dragging; INSERT_ROWS drops between rows, and the transfer handler
		// does the move.
		mSectionTable.setDragEnabled( true );
	    mSectionTable.setDropMode( DropMode.INSERT_ROWS );
	    mSectionTable.setTransferHandler( new TableRowTransferHandler( mSectionTable ) );
	    // Equal min and max widths pin columns 2 to 4 to fixed sizes. The model must have at least
	    // five columns, or getColumn throws.
	    mSectionTable.getColumnModel().getColumn(2).setMinWidth(60);
	    mSectionTable.getColumnModel().getColumn(2).setMaxWidth(60);
	    mSectionTable.getColumnModel().getColumn(3).setMinWidth(100);
	    mSectionTable.getColumnModel().getColumn(3).setMaxWidth(100);
	    mSectionTable.getColumnModel().getColumn(4).setMinWidth(80);
	    mSectionTable.getColumnModel().getColumn(4).setMaxWidth(80);
	    
		mTableScrollPane = new JScrollPane( mSectionTable );
		
		JPanel tableOptionPanel = new JPanel();
		tableOptionPanel.setLayout(new BoxLayout( tableOptionPanel, BoxLayout.Y_AXIS ));
		
		JPanel tableSecondOptionPanel = new JPanel();
		tableSecondOptionPanel.setLayout(new BoxLayout( tableSecondOptionPanel, BoxLayout.X_AXIS ));
		tableOptionPanel.add(tableSecondOptionPanel);
		
		// The buttons line up from the left with 10 px horizontal and 8 px vertical gaps.
		JPanel tableSecondLeftOptionPanel = new JPanel(new FlowLayout( FlowLayout.LEFT , 10 , 8));
		// Width 0 lets the X-axis BoxLayout share the row width; the 50 px height fixes the height
		// of the button row.
		tableSecondLeftOptionPanel.setPreferredSize(new Dimension(0,50));
		mBtnSectionAdd = new JButton("+");
		mBtnSectionAdd.addActionListener(this);
		mBtnSectionDel = new JButton("-");
		mBtnSectionDel.addActionListener(this);
		mBtnSectionSort = new JButton("Sort");
		mBtnSectionSort.addActionListener(this);
		
		tableSecondOptionPanel.add(tableSecondLeftOptionPanel);
		tableSecondLeftOptionPanel.add(mBtnSectionSort);
		tableSecondLeftOptionPanel.add(mBtnSectionAdd);
		tableSecondLeftOptionPanel.add(mBtnSectionDel);
		
		// The page and section counts keep to the right edge.
		JPanel tableSecondRightOptionPanel = new JPanel(new FlowLayout( FlowLayout.RIGHT , 10 , 8));
		mLbPages = new JLabel("Pages");
		mTfPages = new JTextField("0");
		mTfPages.setEditable(false);
		mTfPages.setHorizontalAlignment(JTextField.RIGHT);
		mTfPages.setPreferredSize(new Dimension(50,25));
		mLbSections = new JLabel("Sections");
		mTfSections = new JTextField("0");
		mTfSections.setEditable(false);
		mTfSections.setHorizontalAlignment(JTextField.RIGHT);
		mTfSections.setPreferredSize(new Dimension(50,25));
		
		tableSecondOptionPanel.add(tableSecondRightOptionPanel);
		tableSecondRightOptionPanel.add(mLbPages);
		tableSecondRightOptionPanel.add(mTfPages);
		
		tableSecondRightOptionPanel.add(mLbSections);
		tableSecondRightOptionPanel.add(mTfSections);
		
		
		JPanel tableFirstOptionPanel = new JPanel();
		// Null layout means each child below is placed by setBounds. The 200 px height covers the
		// lowest controls, which end at y=190.
		tableFirstOptionPanel.setPreferredSize(new Dimension(0,200));
		tableFirstOptionPanel.setLayout(null);
		
		tableOptionPanel.add(tableFirstOptionPanel);
		
		lbSectionInfo = new JLabel("Section Info");
		lbSectionInfo.setBounds(12, 10, 70, 15);
		tableFirstOptionPanel.add(lbSectionInfo);
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(94, 17, 528, 2);
		tableFirstOptionPanel.add(separator_1);
		
		JLabel lbSectionTitle = new JLabel("Title");
		lbSectionTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lbSectionTitle.setBounds(22, 42, 65, 15);
		tableFirstOptionPanel.add(lbSectionTitle);
		
		mTfSectionTitle = new JTextField();
		mTfSectionTitle.setBounds(99, 35, 232, 30);
		tableFirstOptionPanel.add(mTfSectionTitle);
		mTfSectionTitle.setColumns(10);
		
		JLabel lbSectionDesc = new JLabel("Description");
		lbSectionDesc.setBounds(22, 81, 65, 15);
		tableFirstOptionPanel.add(lbSectionDesc);
		
		mTaSectionDesc = new JTextArea();
		mTaSectionDesc.setBounds(99, 74, 232, 90);
		mTaSectionDesc.setLineWrap( true );
		// The counter updates on key release, after the text has changed. For example, 23
		// characters show "( 23 / 20 )" in red. Only keyboard edits refresh it, and setSectionInfo
		// resets it to 0.
		mTaSectionDesc.addKeyListener( new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				mLbSectionDescTextLimit.setText( "( "+ mTaSectionDesc.getText().length() +" / 20 )" );
				// The 20 matches the truncation in applySectionChanged; text over the limit is
				// still accepted here and cut when applied.
				if( mTaSectionDesc.getText().length() <= 20 ){
					mLbSectionDescTextLimit.setForeground(Color.black);	
				}else{
					mLbSectionDescTextLimit.setForeground(Color.RED);
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		tableFirstOptionPanel.add(mTaSectionDesc);
		
		
		mLbSectionDescTextLimit = new JLabel("( 0 / 20 )");
		mLbSectionDescTextLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		mLbSectionDescTextLimit.setBounds(274, 175, 57, 15);
		tableFirstOptionPanel.add(mLbSectionDescTextLimit);
		
		
		mLbSectionThumbnail = new JLabel("");
		// These 154x143 bounds are the box that createImageIcon scales thumbnails to fit.
		mLbSectionThumbnail.setBounds(351, 21, 154, 143);
		mLbSectionThumbnail.setHorizontalAlignment( JLabel.CENTER );
		tableFirstOptionPanel.add(mLbSectionThumbnail);
		
		mBtSectionThumbChange = new JButton( "Thumbnail Path..." );
		mBtSectionThumbChange.setBounds(351, 167, 154, 23);
		mBtSectionThumbChange.addActionListener(this);
		tableFirstOptionPanel.add(mBtSectionThumbChange);
		
		mBtnApplySectionChanged = new JButton("Apply");
		mBtnApplySectionChanged.addActionListener(this);
		mBtnApplySectionChanged.setBounds(552, 167, 70, 23);
		tableFirstOptionPanel.add(mBtnApplySectionChanged);
		
		mTablePanel = new JPanel(new BorderLayout());
		mTablePanel.add(mTableScrollPane, BorderLayout.CENTER);
		mTablePanel.add(tableOptionPanel, BorderLayout.PAGE_END);
		getContentPane().add(mTablePanel,BorderLayout.CENTER);
		
		
		
		/***************
		 * mOptionPanel
		 ***************/
		mOptionPanel = new JPanel(null);
		// Height 0 is ignored in BorderLayout.EAST, so only the 550 px width matters.
		mOptionPanel.setPreferredSize(new Dimension(550,0));
		
		mLbBookTitle = new JLabel("Title");
		mLbBookTitle.setBounds(22, 30, 120, 30);
		mLbBookTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfBookTitle = new JTextField("");
		mTfBookTitle.setBounds(152, 30, 300, 30);
		
		mLbSubTitle = new JLabel("SubTitle");
		mLbSubTitle.setBounds(22, 70, 120, 30);
		mLbSubTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfSubTitle = new JTextField();
		mTfSubTitle.setBounds(152, 70, 300, 30);
		
		mLbAuthor = new JLabel("Copyright");
		mLbAuthor.setHorizontalAlignment(SwingConstants.RIGHT);
		mLbAuthor.setBounds(22, 110, 120, 30);
		mTfAuthor = new JTextField();
		mTfAuthor.setBounds(152, 110, 300, 30);
		
		mLbPublisher = new JLabel("Company");
		mLbPublisher.setBounds(22, 150, 120, 30);
		mLbPublisher.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfPublisher = new JTextField();
		mTfPublisher.setBounds(152, 150, 300, 30);
		
		mTaDescription = new JTextArea();
		mTaDescription.setBounds(152, 191, 300, 87);
		
		mLbCoverImage = new JLabel("CoverImage");
		mLbCoverImage.setBounds(22, 299, 120, 30);
		mLbCoverImage.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfCoverImage = new JTextField();
		mTfCoverImage.setBounds(152, 299, 300, 30);
		mBtnCoverImage = new JButton("Path...");
		mBtnCoverImage.setBounds(472, 299, 70, 30);
		mBtnCoverImage.addActionListener(this);
		
		mLbCoverMovie = new JLabel("CoverMovie");
		// These bounds are relative to the Options tab panel, which is why they restart near the
		// top.
		mLbCoverMovie.setBounds(20, 60, 120, 30);
		mLbCoverMovie.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfCoverMovie = new JTextField();
		mTfCoverMovie.setBounds(150, 60, 300, 30);
		mBtnCoverMovie = new JButton("Path...");
		mBtnCoverMovie.setBounds(470, 60, 70, 30);
		mBtnCoverMovie.addActionListener(this);
		
		mLbIapId = new JLabel("IAP ID");
		mLbIapId.setBounds(20, 100, 120, 30);
		mLbIapId.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfIapId = new JTextField();
		mTfIapId.setBounds(150, 100, 300, 30);
		
		
		mLbIapStartPage = new JLabel("IAP Start Page");
		mLbIapStartPage.setBounds(20, 140, 120, 30);
		mLbIapStartPage.setHorizontalAlignment(SwingConstants.RIGHT);
		mTfIapStartPage = new JTextField();
		mTfIapStartPage.setBounds(150, 140, 300, 30);
		
		mLbOrientation = new JLabel("Orientation");
		mLbOrientation.setBounds(22, 352, 120, 30);
		mLbOrientation.setHorizontalAlignment(SwingConstants.RIGHT);
		mbgOrientation = new ButtonGroup();
		mRbOrientation_Both = new JRadioButton("Both", true);
		mRbOrientation_Both.setBounds(152, 352, 100, 30);
		mRbOrientation_Both.setActionCommand(ACTION_ORI_BOTH);
		mbgOrientation.add( mRbOrientation_Both );
		
		mRbOrientation_Portrait = new JRadioButton("Portrait", false);
		mRbOrientation_Portrait.setBounds(152, 382, 100, 30);
		mRbOrientation_Portrait.setActionCommand(ACTION_ORI_PORTRAIT);
		mbgOrientation.add( mRbOrientation_Portrait );
		
		mRbOrientation_Landscape = new JRadioButton("Landscape", false);
		mRbOrientation_Landscape.setBounds(152, 412, 100, 30);
		mRbOrientation_Landscape.setActionCommand(ACTION_ORI_LANDSCAPE);
		mbgOrientation.add( mRbOrientation_Landscape );
		

		mCbBlockAllWebBoxes = new JCheckBox("Block All WebBoxes");
		mCbBlockAllWebBoxes.setBounds(150, 300, 150, 30);
		
		mCbPageCurling = new JCheckBox("Page Curling");
		mCbPageCurling.setBounds(150, 360, 170, 30);
		
		mCbPageSoundVolumeOff = new JCheckBox("Page Sound Volume Off");
		mCbPageSoundVolumeOff.setBounds(150, 330, 170, 30);
		
		mProgress = new JProgressBar();
		// Indeterminate and hidden; generate makes it visible when the export starts.
		mProgress.setIndeterminate( true );
		mProgress.setVisible(false);
		mProgress.setBounds(22, 587, 330, 30);
		
		mBtnEditToc = new JButton("Edit TOC");
		mBtnEditToc.setBounds(372, 547, 170, 30);
		mBtnEditToc.addActionListener(this);
		
		// Items must stay in the same order as GenerateType.values(), because generate picks the
		// type by the selected index; index 1 maps to values()[1].
		mCbGenerateType = new JComboBox<String>();
		mCbGenerateType.setBounds(370, 355, 170, 30);
		mCbGenerateType.addItem("Only Zip File");
		mCbGenerateType.addItem("Only Folder");
		mCbGenerateType.addItem("Both Folder & Zip File");
		
		mBtnGenerate = new JButton("Generate mbook");
		mBtnGenerate.setBounds(372, 587, 170, 30);
		mBtnGenerate.addActionListener(this);
		
		JLabel lbBookInfo = new JLabel("Book Info");
		lbBookInfo.setBounds(12, 10, 57, 15);
		mOptionPanel.add(lbBookInfo);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(80, 17, 458, 2);
		mOptionPanel.add(separator);
		
		mOptionPanel.add(mLbBookTitle);
		mOptionPanel.add(mTfBookTitle);
		mOptionPanel.add(mLbSubTitle);
		mOptionPanel.add(mTfSubTitle);
		mOptionPanel.add(mLbAuthor);
		mOptionPanel.add(mTfAuthor);
		mOptionPanel.add(mLbPublisher);
		mOptionPanel.add(mTfPublisher);
		
		mLbDescription = new JLabel("Description");
		mLbDescription.setBounds(22, 190, 120, 30);
		mOptionPanel.add(mLbDescription);
		mLbDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		mOptionPanel.add(mTaDescription);
		mOptionPanel.add(mLbCoverImage);
		mOptionPanel.add(mTfCoverImage);
		mOptionPanel.add(mBtnCoverImage);
		mOptionPanel.add(mLbOrientation);
		mOptionPanel.add(mRbOrientation_Both);
		mOptionPanel.add(mRbOrientation_Portrait);
		mOptionPanel.add(mRbOrientation_Landscape);
		mOptionPanel.add(mProgress);
		mOptionPanel.add(mBtnEditToc);
		mOptionPanel.add(mBtnGenerate);
		
		// The options have bounds of their own, so they sit on a second tab beside Book Info.
		JPanel optionsPanel = new JPanel(null);
		optionsPanel.add(mLbCoverMovie);
		optionsPanel.add(mTfCoverMovie);
		optionsPanel.add(mBtnCoverMovie);
		optionsPanel.add(mLbIapId);
		optionsPanel.add(mTfIapId);
		optionsPanel.add(mLbIapStartPage);
		optionsPanel.add(mTfIapStartPage);
		optionsPanel.add(mCbBlockAllWebBoxes);
		optionsPanel.add(mCbPageCurling);
		optionsPanel.add(mCbPageSoundVolumeOff);
		optionsPanel.add(mCbGenerateType);
		JTabbedPane optionTabs = new JTabbedPane();
		optionTabs.addTab("Book Info", mOptionPanel);
		optionTabs.addTab("Options", optionsPanel);
		getContentPane().add(optionTabs,BorderLayout.EAST);
		
		JSeparator separator_2 = new JSeparator();
		separator_2.setOrientation(SwingConstants.VERTICAL);
		separator_2.setBounds(0, 0, 2, 641);
		mOptionPanel.add(separator_2);
		
		// The section editor starts disabled until a table row is selected.
		setSectionInfoEnable( false );
	}
	
	/**
	 * When Main reports this is the last binder, System.exit ends the JVM before super.dispose
	 * runs. Otherwise only this window is released.
	 */
	@Override
	public void dispose() {
		if( Main.isLastBinder() ){
			System.exit(0);
		}
		super.dispose();
	}
	
	/**
	 * Dispatches by reference equality on the event source; a source not listed here is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if( source == mBtnSectionAdd ){
			openSectionDirs();
		} else if( source == mBtnSectionDel ){
			delSelection();
		} else if( source == mBtnCoverImage ){
			openCoverImage();
		} else if( source == mBtnCoverMovie ){
			openCoverMovie();
		} else if( source == mBtnEditToc ){
			openEditTocFrame();
		} else if( source == mBtnGenerate ){
			generate();
		} else if( source == menuItem_newBind ){
			newBind();
		} else if( source == menuItem_loadBind ){
			openBind();
		} else if( source == menuItem_saveBind ){
			saveBind();
		} else if( source == mBtnSectionSort ){
			sortSection();
		} else if( source == mBtnApplySectionChanged ){
			applySectionChanged();
		} else if( source == mBtSectionThumbChange ){
			changeSectionThumbnail();
		}
	}// end of actionPerformed
	
	/**
	 * An empty title or description means "keep the current value", because setSectionInfo shows
	 * current values only as gray hints with empty text. If nothing was entered and no thumbnail
	 * is pending, it returns without writing. mSelectedSectionData must be set, which holds
	 * because the Apply button is enabled only after a selection.
	 */
	private void applySectionChanged(){
		if(mTfSectionTitle.getText().equals("") && 
			mTaSectionDesc.getText().equals("") &&
			mFileSectionThumbnail == null ){
			return;
		}
		
		File jpgFile;
		File pngFile;
		if( mFileSectionThumbnail != null ){
			// Both thumb.jpg and thumb.png are deleted before the copy so the section folder keeps
			// only one thumbnail. findThumbnailExtension checks jpg before png, so a leftover
			// thumb.jpg would otherwise hide a newly copied thumb.png.
			jpgFile = new File(mSelectedSectionData.getPath()+File.separator+"thumb.jpg");
			pngFile = new File(mSelectedSectionData.getPath()+File.separator+"thumb.png");
			if( jpgFile.exists() ){
				jpgFile.delete();
			}
			if( pngFile.exists() ){
				pngFile.delete();
			}
			
			// Takes the extension from the last dot, dot included. For example, "cover.png" gives
			// ".png", so the copy is named "thumb.png".
			String selectedThumbnailPath = mFileSectionThumbnail.
					getName().
					substring( 
							mFileSectionThumbnail.
							getName().
							lastIndexOf(".")
						);
			File targetFile = new File(	mSelectedSectionData.getPath()+File.separator+"thumb"+
											selectedThumbnailPath );
			FileUtil.copy( mFileSectionThumbnail, targetFile );
			// The stored thumbnail is just the file name, such as "thumb.png", relative to the
			// section folder.
			mSelectedSectionData.setSectionThumbnail( targetFile.getName() );
			mFileSectionThumbnail = null;
		}
		
		if( !mTfSectionTitle.getText().equals("") ){
			mSelectedSectionData.setTitle( mTfSectionTitle.getText() );
		}
		
		if( !mTaSectionDesc.getText().equals("") ){
			String descText = mTaSectionDesc.getText();
			// Cuts to the first 20 characters, so a 25-character text keeps characters 0 to 19.
			if( descText.length() > 20 ){
				descText = descText.substring( 0, 20 );
			}
			mSelectedSectionData.setDescription( descText );
		}
		
		// Writes the changes to SectionInfo.xml, then parses that file again, so the table row
		// reflects what is on disk rather than the in-memory object.
		XmlParser.overWriteSectionInfo( mSelectedSectionData );
		SectionData sectionData = XmlParser.parseSectionInfo(new File(mSelectedSectionData.getPath()+ 
						File.separator + "SectionInfo.xml"));
		tableModel.replaceSectionData( sectionData );
		JOptionPane.showMessageDialog(null, "\""+mSelectedSectionData.getName()+"\" Section's Changes are applyed.");
		// Clearing the selection reference means a second Apply needs a new row selection to set
		// it again.
		mSelectedSectionData = null;
	}
	
	/**
	 * Approving previews the chosen image at once; cancelling drops any pending thumbnail but
	 * leaves the current preview in place.
	 */
	private void changeSectionThumbnail(){
		if( mFcSectionThumbnail.showOpenDialog( MainFrame.this ) == JFileChooser.APPROVE_OPTION ){
			mFileSectionThumbnail = mFcSectionThumbnail.getSelectedFile();
			createImageIcon( mFileSectionThumbnail );
		}else{
			mFileSectionThumbnail = null;
		}
	}
	
	/**
	 * Looks for thumb.jpg before thumb.png, so when both exist the jpg is shown. If neither
	 * exists, the label keeps the null icon set by setSectionInfo.
	 */
	private void findThumbnailExtension( String sectionPath ){
		File jpgFile = new File(sectionPath+File.separator+"thumb.jpg");
		File pngFile = new File(sectionPath+File.separator+"thumb.png");
		if( jpgFile.exists() ){
			createImageIcon( jpgFile );
		}else if( pngFile.exists() ){
			createImageIcon( pngFile );
		}
	}
	
	/**
	 * Scales by the smaller of the two ratios, which keeps the aspect ratio inside the label. For
	 * example, with a 154x143 label and a 308x100 image, wFactor=0.5 and hFactor=1.43, so the
	 * result is 154x50. Small images are scaled up the same way. On an IOException the previous
	 * icon stays.
	 */
	private void createImageIcon( File file ){
		ImageIcon imgIcon;
		try {
			imgIcon = new ImageIcon(Files.readAllBytes(file.toPath()));
			float wFactor = (float) mLbSectionThumbnail.getWidth() / imgIcon.getIconWidth();
			float hFactor = (float) mLbSectionThumbnail.getHeight() / imgIcon.getIconHeight();
			float scaledWidth = Math.min(wFactor,hFactor) * imgIcon.getIconWidth();
			float scaledHeight = Math.min(wFactor,hFactor) * imgIcon.getIconHeight();
			mLbSectionThumbnail.setIcon(new ImageIcon(imgIcon.getImage().getScaledInstance((int)scaledWidth,(int)scaledHeight,java.awt.Image.SCALE_SMOOTH)));
		} catch (IOException e) {
		}
	}
	
	/**
	 * Disabling also swaps back to a plain BasicTextFieldUI, which removes the gray hint UI that
	 * setSectionInfo installs.
	 */
	private void setSectionInfoEnable( boolean enable ){
		mTfSectionTitle.setEnabled( enable );
		mTaSectionDesc.setEnabled( enable );
		mBtnApplySectionChanged.setEnabled( enable );
		mBtSectionThumbChange.setEnabled( enable );
		
		if( !enable ){
			mTfSectionTitle.setUI(new BasicTextFieldUI());
			mTaSectionDesc.setUI(new BasicTextFieldUI());
		}
	}
	
	/**
	 * Installs hint UIs showing the current title and description, and empties the real text, so
	 * Apply treats untouched fields as unchanged. The icon is cleared first so a section with no
	 * thumbnail shows none.
	 */
	private void setSectionInfo( SectionData sectionData ){
		mTfSectionTitle.setUI( new JTextFieldHintUI(sectionData.getTitle(), Color.GRAY) );
		mTfSectionTitle.setText( "");
		mTaSectionDesc.setUI( new JTextFieldHintUI(sectionData.getDescription(), Color.GRAY) );
		mTaSectionDesc.setText( "");
		mLbSectionThumbnail.setIcon( null );
		
		findThumbnailExtension(sectionData.getPath());
		mLbSectionDescTextLimit.setText("( 0 / 20 )");
		mLbSectionDescTextLimit.setForeground(Color.black);
	}
	
	/**
	 * Reordering is left entirely to the table model.
	 */
	private void sortSection(){
		tableModel.sort();
	}
	
	/**
	 * Cancel adds nothing. Otherwise each selected folder goes through addSectionDir in chooser
	 * order.
	 */
	private void openSectionDirs(){
		if( mFcAddSection.showOpenDialog( MainFrame.this ) == JFileChooser.APPROVE_OPTION ){
			addTargetDirs = mFcAddSection.getSelectedFiles();
			for( File tmpFile : addTargetDirs ){
				addSectionDir(tmpFile);
			}// end of for
		}else{
			return;
		}
	}
	
	/**
	 * Only direct children are searched for SectionInfo.xml; a folder without one is skipped
	 * silently, as is one whose parse returns null. A section name already in the table is
	 * rejected with a dialog. The counts are refreshed only after a successful add.
	 */
	private void addSectionDir( File dir ){
		File sectionInfoXml = null;
		for( File tmpFile : dir.listFiles() ){
			if( tmpFile.getName().equals("SectionInfo.xml") ){
				sectionInfoXml = tmpFile;
				break;
			}
		}// end of for
		
		if( sectionInfoXml == null ){
			return;
		}
		
		SectionData sectionData = XmlParser.parseSectionInfo( sectionInfoXml );
		if( sectionData != null ){
			if( tableModel.checkContainsSectionName( sectionData ) ){
				JOptionPane.showMessageDialog(null, "\""+sectionData.getName()+"\" SectionName is exists. \nSo add \""+sectionData.getPath()
																			+"\" is rejected.");
			}else{
				tableModel.addRow( sectionData );
				countPageAndSection();
			}
		}
	}
	
	/**
	 * Removes from the highest index down so earlier removals don't shift later ones. For selected
	 * rows [1,3], removing 1 first would move row 3 to index 2.
	 */
	private void delSelection(){
		int[] rows = mSectionTable.getSelectedRows();
	    for (int i = rows.length - 1; i >= 0; i--) {
	    	tableModel.removeRowWithCheckTocAry(rows[i]);
	    }
	    countPageAndSection();
	}
	
	/**
	 * Both counts come from the binder, not the table, so they match whatever the model stored
	 * there.
	 */
	private void countPageAndSection(){
		mTfPages.setText( ""+binder.countPageOfArySectionData() );
		mTfSections.setText( ""+binder.countArySectionData() );
	}
	
	/**
	 * Needs at least one section. The TOC window gets this frame, through which it can reach
	 * getBinder; this frame is then disabled.
	 */
	private void openEditTocFrame(){
		if( binder.countArySectionData() > 0 ){
			TocFrame window = new TocFrame( "Edit Toc", this );
			window.setVisible( true );
			MainFrame.this.setEnabled( false );
		}else{
			 JOptionPane.showMessageDialog(null, "No Section exist.");
		}
	}
	
	/**
	 * Cancel leaves both the file and the text field unchanged.
	 */
	private void openCoverImage(){
		if( mFcCoverImage.showOpenDialog( MainFrame.this ) == JFileChooser.APPROVE_OPTION ){
			mFileCoverImage = mFcCoverImage.getSelectedFile();
			if( mFileCoverImage != null ){
				mTfCoverImage.setText( mFileCoverImage.getPath() );
			}
		}
	}
	
	private void openCoverMovie(){
		if( mFcCoverMovie.showOpenDialog( MainFrame.this ) == JFileChooser.APPROVE_OPTION ){
			mFileCoverMovie = mFcCoverMovie.getSelectedFile();
			if( mFileCoverMovie != null ){
				mTfCoverMovie.setText( mFileCoverMovie.getPath() );
			}
		}
	}
	
	private void newBind(){
		Main.runNewBinder();
	}
	
	/**
	 * Cancel returns with no changes. Any failure after a file is chosen falls into the catch,
	 * which reports it with a dialog; fields set before the failure keep their new values.
	 */
	private void openBind(){
		if( mFcLoadBind.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ){
			return;
		}else{
			// setting variables when file is selected
			
			if( mFcLoadBind.getSelectedFile() == null ) return;
			mFileLoadBind = mFcLoadBind.getSelectedFile();
			
			try {
				// A root that isn't a dictionary throws ClassCastException, which lands in the
				// same catch.
				NSDictionary rootDict = (NSDictionary) PropertyListParser.parse( mFileLoadBind );
				
				// Each key is read with toString on the looked-up value, so every key but Sections
				// and TOC is checked first: a file that lacks one leaves the form as it was.
				for( String key : makeBindNSDict().keySet() ){
					// The required keys come from makeBindNSDict, so adding a key there makes
					// older files without it fail to load.
					if( !rootDict.containsKey( key ) && !key.equals( "Sections" ) && !key.equals( "TOC" ) ) throw new IOException( key + " is missing" );
				}
				mTfBookTitle.setText( rootDict.objectForKey( "BookTitle" ).toString() );
				mTfSubTitle.setText( rootDict.objectForKey( "SubTitle" ).toString() );
				mTfAuthor.setText( rootDict.objectForKey( "Author" ).toString() );
				mTfPublisher.setText( rootDict.objectForKey( "Publisher" ).toString() );
				mTaDescription.setText( rootDict.objectForKey( "Description" ).toString() );
				mTfCoverImage.setText( rootDict.objectForKey( "CoverPath" ).toString() );
				mFileCoverImage = new File( mTfCoverImage.getText() );
				mTfCoverMovie.setText( rootDict.objectForKey( "CoverMovie" ).toString() );
				mFileCoverMovie = new File( mTfCoverMovie.getText() );
				mTfIapId.setText( rootDict.objectForKey( "iOSInAppID" ).toString() );
				mTfIapStartPage.setText( rootDict.objectForKey( "InAppStartPage" ).toString() );
				
				String orientationValue = rootDict.objectForKey( "Orientation" ).toString();
				// An unknown orientation value matches no case and keeps the current radio
				// selection.
				switch( orientationValue ){
					case "0": mRbOrientation_Both.setSelected( true ); break;
					case "1": mRbOrientation_Portrait.setSelected( true ); break;
					case "2": mRbOrientation_Landscape.setSelected( true ); break;
				}
				// Only the string "1" checks a box; any other value unchecks it.
				mCbBlockAllWebBoxes.setSelected( rootDict.objectForKey( "BlockWebbox" ).toString().equals("1") );
				mCbPageCurling.setSelected( rootDict.objectForKey( "PageCurling" ).toString().equals("1") );
				mCbPageSoundVolumeOff.setSelected( rootDict.objectForKey( "PageVolumeOff" ).toString().equals("1") );
				
				
				// Only each entry's Path is used: the section is rebuilt from the SectionInfo.xml
				// in that folder, and other keys are ignored. A key that isn't a SectionData.Item
				// constant makes valueOf throw, ending the load in the catch. An entry with no
				// Path key adds an empty SectionData.
				if( rootDict.objectForKey("Sections") != null ){
					ArrayList<SectionData> tmpSectionsAry = new ArrayList<SectionData>();
					for( NSObject obj : ( ( NSArray ) rootDict.objectForKey("Sections") ).getArray() ){
						NSDictionary subDict = ( NSDictionary ) obj;
						SectionData tmpSectionData = new SectionData();
						for( String key : subDict.keySet() ){
							if( SectionData.Item.valueOf(key) == SectionData.Item.Path ){
								tmpSectionData = XmlParser.parseSectionInfo( new File(subDict.get(key).toString()+
																		  				File.separator+
																		  				"SectionInfo.xml") );
							}
						}
						// A section whose SectionInfo.xml can't be read is left out, as when adding.
						if( tmpSectionData != null ) tmpSectionsAry.add( tmpSectionData );
					}
					binder.setArySectionData( tmpSectionsAry );
				}
				
				if( rootDict.objectForKey("TOC") != null ){
					ArrayList<TocData> tmpTocAry = new ArrayList<TocData>();
					// TOC entries are copied key by key as strings into TocData, with no checking
					// of their content.
					for( NSObject obj : ( ( NSArray ) rootDict.objectForKey("TOC") ).getArray() ){
						NSDictionary subDict = ( NSDictionary ) obj;
						TocData tmpTocData = new TocData();
						for( String key : subDict.keySet() ){
							tmpTocData.put( key, subDict.get(key).toString() );
						}
						tmpTocAry.add( tmpTocData );
					}
					binder.setAryTocData( tmpTocAry );
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "\""+mFileLoadBind.getPath()+"\" Load fail.");
			}
			
			// Runs after success and after failure alike, so the table and counts always reflect
			// the binder's current lists.
			tableModel.initRow();
			countPageAndSection();
		} // end of if
	}
	
	/**
	 * ".bind" is always appended, so choosing "book" writes "book.bind", and choosing "book.bind"
	 * writes "book.bind.bind". A failed write is reported with a dialog.
	 */
	private void saveBind(){
		if( mFcSaveBind.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ){
			return;
		}else{
			if( mFcSaveBind.getSelectedFile() == null ) return;
			mFileSaveBind = new File(mFcSaveBind.getSelectedFile().getPath()+".bind");
			
			try {
				PropertyListParser.saveAsXML(makeBindNSDict(), mFileSaveBind );
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "\""+mFileSaveBind.getPath()+"\" Save fail.");
			}
		}
	}
	
	/**
	 * The single place that names the .bind keys; saveBind, openBind's key check and generate all
	 * use it. Every value is stored as a string. Orientation always has a selected button, because
	 * Both starts selected and the group keeps one selected.
	 */
	private NSDictionary makeBindNSDict(){
		System.out.println( "makeBindNSDict" );
		// Create NSDicionaries
		NSDictionary root = new NSDictionary();
		
		root.put( "BookTitle", mTfBookTitle.getText() );
		root.put( "SubTitle", mTfSubTitle.getText() );
		root.put( "Author", mTfAuthor.getText() );
		root.put( "Publisher", mTfPublisher.getText() );
		root.put( "Description", mTaDescription.getText() );
		root.put( "CoverPath", mTfCoverImage.getText() );
		root.put( "CoverMovie", mTfCoverMovie.getText() );
		root.put( "iOSInAppID", mTfIapId.getText() );
		root.put( "InAppStartPage", mTfIapStartPage.getText() );
		root.put( "Orientation", mbgOrientation.getSelection().getActionCommand() );
		root.put( "BlockWebbox", mCbBlockAllWebBoxes.isSelected() ? "1" : "0" );
		root.put( "PageCurling", mCbPageCurling.isSelected() ? "1" : "0" );
		root.put( "PageVolumeOff", mCbPageSoundVolumeOff.isSelected() ? "1" : "0" );
		root.put( "Sections", binder.getMappedSectionAry() );
		root.put( "TOC", binder.getMappedTocAry() );
		
		return root;
	}
	
	/**
	 * Checks run in order: the table must be non-empty, every section folder must still exist,
	 * stopping at the first missing one, and the cover image file must exist. Only then does the
	 * export dialog open. Work then passes to GenerateMBook along with the progress bar, the
	 * binder, the type chosen by combo index and a fresh bind dictionary.
	 */
	private void generate(){
		if(  binder.getArySectionData().size() == 0 ){
			JOptionPane.showMessageDialog(null, "SectionTable is empty.");
			return;
		}
		
		for( SectionData sectionData : binder.getArySectionData() ){
			File tmpSec = new File(sectionData.getPath());
			if( !tmpSec.exists() ){
				JOptionPane.showMessageDialog(null, "\""+sectionData.getPath()+"\" Section is not exists.");
				return;
			}
		}
		
		if( mFileCoverImage == null || !mFileCoverImage.exists() ){
			JOptionPane.showMessageDialog(null, "CoverImage is not exists.");
		}else{
			if( mFcExportMBook.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ){
				return;
			}else{
				if( mFcExportMBook.getSelectedFile() == null ) return;
				// ".mBook" is appended to the chosen path, so "out" becomes "out.mBook".
				mFileExportMBook = new File(mFcExportMBook.getSelectedFile().getPath()+".mBook");
				mProgress.setVisible( true );
				new GenerateMBook( mProgress ,binder )
					.setExportDir( mFileExportMBook )
					.setGenerateType( GenerateType.values()[mCbGenerateType.getSelectedIndex()] )
					.setBind( makeBindNSDict() ).start();
			}
		}
	}// end of generate
}// end of class
