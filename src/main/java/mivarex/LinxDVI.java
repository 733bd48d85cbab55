/*
 * Builds a browser applet control panel for a video matrix switch and keeps it in step with the
 * unit over HTTP. init points a ProofedTCmdProcessor at a goform path under the code base, wraps
 * it in a SwitchCmdManager, reads every property, and sizes the number boxes and the RoutingMatrix
 * from the reported matrix size before laying out the matrix beside a four-tab pane. start
 * attaches a SimTerminal as the command log, parses preset routes, fills every control through
 * InitSwitch and creates a CmdDispatcher whose timer polls input status. User actions and matrix
 * callbacks go to CmdDispatcher.ParameterChanged, which sends one parameter and, at the normal
 * level, re-reads everything and calls InitSwitch again. The flags fActionEnabled and
 * fUpdateEnabled keep code-driven control updates from being sent back to the unit, and
 * fPresetMode decides whether matrix edits are sent or only kept locally for saving as a preset.
 */
package mivarex;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;
import com.rgb.cmdmngr.CmdManager;
import com.rgb.cmdmngr.ParameterChangeListener;
import com.rgb.cmdproc.ProofedTCmdProcessor;
import com.rgb.cmdproc.ResourceManager;
import com.rgb.cmdproc.SimTerminal;
import com.rgb.cmdproc.TCmdProcessor;
import com.rgb.gmodules.TextLimitField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One instance is the listener for the matrix, the tab pane, the network text fields and every
 * button, box and check box; actionPerformed tells the sources apart only by their action command
 * strings.
 */
public class LinxDVI extends JApplet 
						implements MatrixChangeListener, ActionListener, ChangeListener, DocumentListener {
	/**
	 * Shown in WCPVersionLabel on the System tab and printed to the console by start.
	 */
	public static final String	WCP_VERSION = "0.4";
	/**
	 * The base for loading images under F_IMAGES.
	 */
	public static final Class 	BLClass = LinxDVI.class;
	/**
	 * Path prefix, resolved against BLClass, for the matrix cell icons, the terminal images and
	 * the preset load button icon.
	 */
	public static final String	F_IMAGES = "images/";
	
/////////////////////////////////////////////////////////////////////////// 
	private static final Color FLabelColor = new Color (0, 0, 164);
	/**
	 * FLabelColor marks labels that show values read from the unit; CmntColor greys the hint text
	 * in the Create Preset box.
	 */
	private static final Color CmntColor = new Color (112, 112, 112);
	
		
	/**
	 * Enter in a name text field fires actionPerformed with one of these commands, and the branch
	 * then sends the field text as the name of the terminal picked in the matching number box.
	 */
	private static final String INPUT_NAMEBOX_ACTRSTR = "_actinnmfld_";
	private static final String OUTPUT_NAMEBOX_ACTRSTR = "_actoutnmfld_";
	
	//title of the parsing error dialogs
	private final String ParsErrorHStr = " Parsing Error ";
	/**
	 * Title of the matrix border while it shows the live routing; it is put back whenever preview
	 * or preset mode ends.
	 */
	private final String CUR_RTNG_STR = " Current Routing ";
	
	/**
	 * InitSwitch selects the unit's baud rate by setSelectedItem, which only changes this
	 * non-editable box when the reported string equals one of these items exactly.
	 */
	private final String[] BaudRateBoxItems = {"9600", "19200", "38400", "57600", "115200"};
		
/////////////////////////////////////////////////////////////////////////// 
	private static final int CMD_DISPATCH_NORMAL = -1;
	/**
	 * Reinit levels for ParameterChanged: NORMAL re-reads all properties and calls InitSwitch
	 * after the command, while NO_REINIT only sends, so a batch of commands can end with a single
	 * refresh.
	 */
	private static final int CMD_DISPATCH_NO_REINIT = -2;
	/**
	 * Four cell icon file names handed to RoutingMatrix together with BLClass and F_IMAGES.
	 */
	private final String[] IconNames = { "mtx_cell_off.gif", "mtx_cell_active.gif", "mtx_cell_nosig.gif", "mtx_cell_preset.gif" };	
	/**
	 * Shows the live routing in normal mode and acts as a local editor while the Presets tab is
	 * open; its edits come back through OutputRoutingChanged and OutputLineSetEnabled.
	 */
	private RoutingMatrix SwitchMatrix;
	/**
	 * Titled border of the matrix panel; its title shows whether the matrix holds the live
	 * routing, a preset preview or a preset being built.
	 */
	private TitledBorder MatrixModeBorder;
	/*Objects*/
	SwitchCmdManager pSwitchCmdManager;
	/**
	 * Created in start, not init, and replaced on every start; handlers that send commands need
	 * it, so they only work once start has run.
	 */
	CmdDispatcher pCmdDispatcher;
	/**
	 * Built in start and set as the command processor's log pipe, so command traffic is echoed to
	 * this terminal.
	 */
	SimTerminal CmdTerminal;
	
/////////////////////////////////////////////////////////////////////////// 
	//Switch specific properties
	protected int MatrixSize;
	//works in cooperation with routing matrix
	private int [][] PresetRoutes;
	/**
	 * Gate checked first in actionPerformed and in EnableApplyBtn; InitSwitch and InitEDIDLists
	 * clear it while they set control values, so the events those changes fire are not sent back
	 * to the unit as commands.
	 */
	private boolean fActionEnabled = false;
	private boolean fSupressTempWarn = false;
	
	JPanel jPanel1 = new JPanel();
	XYLayout xYLayout1 = new XYLayout();
	Border border1 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140));
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Grid rows: 0 holds the INPUTS caption, 1 the input names and the preset loader, 2 the matrix
	 * with the output names, and 3 the input status panel.
	 */
	JPanel MatrixContainerPanel = new JPanel(new GridBagLayout());
	JPanel ControlPanelContainer = new JPanel();
	JPanel PresetPanelContainer = new JPanel();
	JPanel SystemPanelContainer = new JPanel(new GridBagLayout());
	JPanel SysInfoContainer = new JPanel(new GridBagLayout());
	JPanel EDIDListContainer = new JPanel();
	JPanel InfoContainer = new JPanel();
	JPanel InputConfigPanel = new JPanel();
	JPanel SelectPresetPanel = new JPanel(new GridBagLayout());
	Border border2 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	/**
	 * Tab order matters: stateChanged treats index 1 as the Presets tab, so jbInit must keep
	 * Presets as the second tab.
	 */
	JTabbedPane CtrTabPane = new JTabbedPane();
	XYLayout xYLayout2 = new XYLayout();
	XYLayout xYLayout3 = new XYLayout();
	JTextField InputNameField = new JTextField();
	JTextField OutputNameField = new JTextField();
	/**
	 * Built in init from MatrixSize; a selected index k always stands for terminal number k+1 in
	 * the commands sent.
	 */
	JComboBox InputNumBox;
	JComboBox OutputNumBox;
	JComboBox SaveEDIDOutpNumBox;
	JComboBox PresetViewListBox = new JComboBox();
	JCheckBox PresetPreviewChkBox = new JCheckBox();
	JButton PresetLoadBtn = new JButton();
	/**
	 * True only while the Presets tab is selected; then matrix edits stay local and InitSwitch
	 * leaves the matrix routing alone.
	 */
	private boolean fPresetMode;
	/**
	 * Receives the per-input status array parsed on every dispatcher timer tick.
	 */
	InputTerminalStatusPanel InputStatePanel;
	JButton NetsApplyButton = new JButton();
	JTextField HostNameField = new JTextField();
	JTextField SMaskField = new JTextField();
	JTextField GtwField = new JTextField();
	JPanel NetSetContainer = new JPanel(new GridBagLayout());
	JButton NetsCancelButton = new JButton();
	JTextField IPAddressField = new JTextField();
	JLabel ProdIDTitleLabel = new JLabel("Product ID:");
	JLabel MACAddrTitleLabel = new JLabel("MAC Address:");
	JLabel SerNumTitleLabel = new JLabel("Serial Number:");
	JLabel FirmVerTitleLabel = new JLabel("Firmware Version:");
	JLabel WCPVerTitleLabel = new JLabel("WCP Version:");
	JLabel WCPVersionLabel = new JLabel(WCP_VERSION);
	JLabel FrmwVLabel = new JLabel();
	JLabel ProductIDLabel = new JLabel();
	JLabel MACAddrLabel = new JLabel();
	JLabel SerNumberLabel = new JLabel();
	JLabel BoardTempLabel = new JLabel ("0");
	JLabel MaxBoardTempLabel = new JLabel ("0");

	
	//command IDs, in the same order as the serial command names below
	protected static final int[] CmdIDList = {
		171, 107, 172, 173, 175, 174, 176, 177,
		178, 181, 180, 179, 182,
		36, 80, 81, 82, 78, 187,
		188, 189, 190, 191, 192, 193, 194, 195,
		40, 51
	};
	
	/**
	 * Parallel to CmdIDList, with 29 entries in each; both go into the ProofedTCmdProcessor built
	 * in init, and the parId values passed to ParameterChanged are taken from CmdIDList.
	 */
	protected static final String[] SerCmdList = {"switchprop", "sysprop", "outsrc", "outen", "namein", "nameout",
			"switchprstnames", "switchprstroutes", "CONFIRMPSAVEONEOUTPUT", "recallpreset", "namepreset", 
			"CONFIRMPDELONEORALLOUTPUT", "CONFIRMPDELONEPRESETALL", "hostname", "setipaddr", "setipsubnet",
			"setipgw", "sysrst", "listedid", "edidmode", "displaymode", "loadfixededid", "loademulateedid", 
			"edidpriority", "CONFIRMEDIDTIMINGSAVE",
		    "CONFIRMEDIDTIMINGDELETE", 
		    "nameedid", "baud", "echo"};

	/**
	 * Each group keeps a pair of radio buttons exclusive; each pair shares one action command, so
	 * a single branch in actionPerformed reads which button of the pair is selected.
	 */
	ButtonGroup EDIDInpModeBtnGroup;
	ButtonGroup EDIDPriBtnGroup;
	ButtonGroup EDIDOutModeBtnGroup;
	Border border4 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border5 = new TitledBorder(border4," Input Names ");
	Border border6 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border7 = new TitledBorder(border6," Output Names ");
	JLabel InputNameLabel = new JLabel();
	JLabel OutpNameLabel = new JLabel();
	XYLayout xYLayout5 = new XYLayout();
	JComboBox PresetBuildListBox = new JComboBox();
	JButton PresetSaveBtn = new JButton();
	JButton PresetDelBtn = new JButton();
	JPanel jPanel2 = new JPanel();
	XYLayout xYLayout6 = new XYLayout();
	JPanel jPanel3 = new JPanel();
	Border border8 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border9 = new TitledBorder(border8," New Preset ");
	XYLayout xYLayout7 = new XYLayout();
	JCheckBox PresetBuildViewChkBox = new JCheckBox();
	JLabel SavePresetCmntLabel = new JLabel();
	XYLayout xYLayout8 = new XYLayout();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JPanel SerPortContainer = new JPanel(new GridBagLayout());
	/**
	 * Action events from this box send the selected rate string as parId 40 with no component
	 * number.
	 */
	JComboBox BaudRateBox = new JComboBox(BaudRateBoxItems);
	XYLayout xYLayout9 = new XYLayout();
	JCheckBox EchoChckBox = new JCheckBox();
	Border border10 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border11 = new TitledBorder(border10," Input ");
	JPanel jPanel6 = new JPanel();
	XYLayout xYLayout10 = new XYLayout();
	JPanel jPanel5 = new JPanel();
	Border border12 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border13 = new TitledBorder(border12," EDID Assignment ");
	XYLayout xYLayout11 = new XYLayout();
	JPanel jPanel7 = new JPanel();
	JPanel jPanel8 = new JPanel();
	XYLayout xYLayout12 = new XYLayout();
	JLabel OutputDisplayEDIDLabel = new JLabel();
	JComboBox jComboBox2 = new JComboBox();
	XYLayout xYLayout13 = new XYLayout();
	JPanel jPanel9 = new JPanel();
	XYLayout xYLayout14 = new XYLayout();
	JLabel EDIDListDispIDLabel = new JLabel();
	JButton EDIDSaveBtn = new JButton();
	JButton EDIDRenameBtn = new JButton();
	JButton EDIDDelBtn = new JButton();
	JRadioButton InputDirectEDIDRbtn = new JRadioButton();
	JRadioButton InputFixedEDIDRbtn = new JRadioButton();
	JRadioButton PRILowResRbtn = new JRadioButton();
	JRadioButton PRILowestNumRbtn = new JRadioButton();
	JRadioButton OutputDisplayEDIDRbtn = new JRadioButton();
	JRadioButton OutputEmulEDIDRbtn = new JRadioButton();
	
	/**
	 * All three get the same list array in InitEDIDLists; InitSwitch can add a default entry at
	 * index 0 of the input and output boxes, which shifts their indexes by one.
	 */
	EDIDListBox InputEDIDListBox;
	EDIDListBox OutputEDIDListBox;
	EDIDListBox EDIDMngListBox;
	JPanel jPanel10 = new JPanel();
	XYLayout xYLayout15 = new XYLayout();
	JLabel jLabel7 = new JLabel();
	Border border14 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
	Border border15 = new TitledBorder(border14," Select display ID to save into the list");
	JLabel EDIDMngListDispIDLabel = new JLabel();
	
	/**
	 * Order matters here: properties are read before MatrixSize and the EDID list are taken from
	 * the manager, the number boxes and the matrix must exist before jbInit places them, and the
	 * system look and feel is set first. Any exception is printed and init returns, leaving the
	 * applet partly built.
	 */
	public void init() {
        try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			// Every command goes to this address, made of the applet's code base plus a fixed
			// goform path, through CmdProcessor.SetBasePath.
			String goformaddr = getCodeBase().toString()+"goform/DVS1650GoForm/DVS1650GoForm";
////////////////////////////////////////////////////////////////////////////////            
        	InputEDIDListBox = new EDIDListBox();
        	OutputEDIDListBox = new EDIDListBox();
        	EDIDMngListBox = new EDIDListBox();
        	EDIDInpModeBtnGroup = new ButtonGroup();
    		EDIDPriBtnGroup = new ButtonGroup();
    		EDIDOutModeBtnGroup = new ButtonGroup();
    		
    		// Cleared so the first InitSwitch loads the live routing into the matrix.
    		fPresetMode = false;
    		MatrixModeBorder = new TitledBorder(BorderFactory.createEmptyBorder(5,5,5,5), CUR_RTNG_STR,TitledBorder.RIGHT, TitledBorder.ABOVE_BOTTOM);
    		MatrixModeBorder.setTitleColor(new Color(99, 82, 8));
    		MatrixModeBorder.setTitleFont(new Font("Monospaced", Font.BOLD, 14));
        	// The processor gets the parallel ID and name tables together with the number 500.
        	ProofedTCmdProcessor CmdProcessor = new ProofedTCmdProcessor(CmdIDList, SerCmdList, 500);
        	CmdProcessor.SetBasePath(goformaddr);
        	pSwitchCmdManager = new SwitchCmdManager(CmdProcessor);
        	// Must come before GetSwitchProperty and InitEDIDLists, which take their values from
        	// the manager.
        	pSwitchCmdManager.ReadAllProperties();
        	MatrixSize = pSwitchCmdManager.GetSwitchProperty(SwitchCmdManager.PRM_SWITCH_MATRIX_SIZE);
        	InitEDIDLists();
        	//now build number combo boxes
        	String[] NumList=new String[MatrixSize];
        	for ( int i = 0; i < MatrixSize; i++) {
        		NumList[i] = " " + String.valueOf(i+1);
        	}
        	OutputNumBox = new JComboBox(NumList);
        	InputNumBox = new JComboBox(NumList);
        	SaveEDIDOutpNumBox = new JComboBox(NumList);
        	// None of the number boxes take focus, so keyboard focus stays in the text fields.
        	OutputNumBox.setFocusable(false);
        	InputNumBox.setFocusable(false);
        	SaveEDIDOutpNumBox.setFocusable(false);
        	
        	BaudRateBox.setFocusable(false);
        	BaudRateBox.addActionListener(this);
        	// Every control gets its own command string, and actionPerformed compares the event's
        	// command with control.getActionCommand(), so changing a string here needs no change
        	// there.
        	BaudRateBox.setActionCommand("_baudratebxactstr_");
        	EchoChckBox.addActionListener(this);
        	EchoChckBox.setActionCommand("_echochkbxactstr_");
        	
        	EDIDSaveBtn.addActionListener(this);
        	EDIDRenameBtn.addActionListener(this);
        	EDIDDelBtn.addActionListener(this);
        	EDIDSaveBtn.setActionCommand("_edidsavebtnactstr_");
        	EDIDRenameBtn.setActionCommand("_edidrnmbtnactstr_");
        	EDIDDelBtn.setActionCommand("_ediddelbtnactstr_");
        	
        	OutputDisplayEDIDRbtn.addActionListener(this);
        	OutputEmulEDIDRbtn.addActionListener(this);
        	OutputDisplayEDIDRbtn.setActionCommand("_outpdispedidrbtnactstr_");
        	// Both output mode buttons share one command; the handler sends PASS when the
        	// pass-through button is selected and EMU otherwise.
        	OutputEmulEDIDRbtn.setActionCommand(OutputDisplayEDIDRbtn.getActionCommand());
        	PRILowResRbtn.addActionListener(this);
        	PRILowestNumRbtn.addActionListener(this);
        	PRILowResRbtn.setActionCommand("_inpedidprirbtactstr_");
        	// Both priority buttons share one command; the handler sends MINRES or OUTNUM
        	// according to which is selected.
        	PRILowestNumRbtn.setActionCommand(PRILowResRbtn.getActionCommand());
        	
        	// InitSwitch and InitEDIDLists change these boxes' selection in code, which is why
        	// both clear fActionEnabled before doing so.
        	OutputEDIDListBox.addActionListener(this);
        	OutputEDIDListBox.setActionCommand("_outpedidlistbxactstr_");
        	InputEDIDListBox.addActionListener(this);
        	InputEDIDListBox.setActionCommand("_inpedidlistbxactstr_");
        	InputDirectEDIDRbtn.addActionListener(this);
        	InputFixedEDIDRbtn.addActionListener(this);
        	InputDirectEDIDRbtn.setActionCommand("_inpedidmoderbtactstr_");
        	// Both input mode buttons share one command; the handler sends DYNAMIC or FIXED for
        	// the selected input.
        	InputFixedEDIDRbtn.setActionCommand(InputDirectEDIDRbtn.getActionCommand());
        	
        	PresetDelBtn.addActionListener(this);
        	PresetDelBtn.setActionCommand("_prstdelbtnactstr_");
        	PresetSaveBtn.addActionListener(this);
        	PresetSaveBtn.setActionCommand("_prstsavebtnactstr_");
        	PresetBuildViewChkBox.addActionListener(this);
        	PresetBuildViewChkBox.setActionCommand("_prstbuildprvchbxactstr_");
        	
        	PresetPreviewChkBox.addActionListener(this);
        	PresetPreviewChkBox.setActionCommand("_prstprvchbxactstr_");
        	PresetLoadBtn.addActionListener(this);
        	PresetLoadBtn.setActionCommand("_prstldbtnactstr_");
        	PresetBuildListBox.addActionListener(this);
        	PresetBuildListBox.setActionCommand("_prstbuildbxactstr_");
        	PresetViewListBox.addActionListener(this);
        	PresetViewListBox.setActionCommand("_prstnamesbxactstr_");
        	
        	InputNumBox.addActionListener(this);
        	OutputNumBox.addActionListener(this);
        	InputNumBox.setActionCommand("_innumboxactstr_");
        	OutputNumBox.setActionCommand("_outnumboxactstr_");
        	
        	InputNameField.addActionListener(this);
        	InputNameField.setActionCommand(INPUT_NAMEBOX_ACTRSTR);
        	OutputNameField.addActionListener(this);
        	OutputNameField.setActionCommand(OUTPUT_NAMEBOX_ACTRSTR);
        	

        	
        	// This applet is passed as the matrix listener, so cell clicks reach
        	// OutputRoutingChanged and OutputLineSetEnabled.
        	SwitchMatrix = new RoutingMatrix(BLClass, F_IMAGES, MatrixSize, IconNames, this);
        	InputStatePanel = new InputTerminalStatusPanel(MatrixSize);
        	
/////////////////////////////////////////////////////////////////////////// 
			jbInit();
/////////////////////////////////////////////////////////////////////////// 
			JPanel outpMatrContainer = new JPanel(new GridBagLayout());
			JPanel outpSubMatrCont = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			JPanel MainMatrContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 40, 0));			
/////////////////////////////////////////////////////////////////////////// 
			JLabel redLabel = new JLabel("<html>O<br>U<br>T<br>P<br>U<br>T<br>S</html>", SwingConstants.CENTER);
			redLabel.setForeground(RoutingMatrix.OUTPUT_NAME_COLOR);
			redLabel.setFont(new Font("Serif", Font.BOLD, 14));
			
			JLabel blueLabel = new JLabel("I  N  P  U  T  S", SwingConstants.CENTER);
			blueLabel.setForeground(RoutingMatrix.INPUT_NAME_COLOR);
			blueLabel.setFont(redLabel.getFont());
			
///////////////////////////////////////////////////////////////////////////  	
			outpMatrContainer.add(SwitchMatrix.GetOutputNamesPanel(), 
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(25, 0, 0, 0), 0, 0));
			// Column 0 holds the output names and column 1 the vertical caption; the empty panel
			// in row 1 takes the spare height and keeps both at the top.
			outpMatrContainer.add(redLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(20, 40, 0, 0), 0, 0));
			outpMatrContainer.add(new JPanel(), new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			
			// The matrix and its output names sit in one left-aligned row with fixed gaps of 5 and
			// 10 pixels.
			outpSubMatrCont.add(Box.createHorizontalStrut(5));		
			outpSubMatrCont.add(SwitchMatrix);
			outpSubMatrCont.add(Box.createHorizontalStrut(10));
			outpSubMatrCont.add(outpMatrContainer);
			MainMatrContainer.add(blueLabel);
			JPanel MatrixInputStatusCont = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 5));
			MatrixInputStatusCont.add(InputStatePanel);			

			// Row 0 spans both columns; row 1 pairs the input names with the preset loader; row 3
			// has weighty 1 and takes any extra height.
			MatrixContainerPanel.add(MainMatrContainer, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			MatrixContainerPanel.add(SwitchMatrix.GetInputNamesPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(10, 5, 10, 0), 0, 0));

			MatrixContainerPanel.add(SelectPresetPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));

			MatrixContainerPanel.add(outpSubMatrCont, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
			MatrixContainerPanel.add(MatrixInputStatusCont, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			
			// Registered only after jbInit has added the tabs, so the selection change fired when
			// the first tab is added does not reach stateChanged, which calls pCmdDispatcher
			// before start has created it.
			CtrTabPane.addChangeListener(this);
			// The field initializers built their components before the system look and feel was
			// set above; this re-applies the current look and feel to the whole tree.
			SwingUtilities.updateComponentTreeUI(this);
    	} catch (Exception e){
    		// After a failure the panel stays partly built and no retry happens.
    		e.printStackTrace();
    		System.out.println("Fatal error while initializing the switch");
		} 
	}
	
	/**
	 * Fetches the EDID list once and gives the same array to all three boxes. It ends with
	 * fActionEnabled set to true whatever its value on entry.
	 */
	protected void InitEDIDLists(){
    	fActionEnabled = false;
    	String[][] DisplayList = pSwitchCmdManager.GetEDIDList();
    	//switching may happen here, so suppress reaction of combo boxes
    	InputEDIDListBox.SetList(DisplayList);
    	OutputEDIDListBox.SetList(DisplayList);
    	EDIDMngListBox.SetList(DisplayList);
    	fActionEnabled = true;
	}
	
    /**Component initialization*/
    private void jbInit() throws Exception  {
        // The content pane uses absolute XY coordinates: the matrix frame at 8,8 and the tab pane
        // at 383,7.
        getContentPane().setLayout(xYLayout1);
        ControlPanelContainer.setLayout(xYLayout2);
        jPanel1.setLayout(borderLayout1);
        jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140)));
        InputConfigPanel.setLayout(xYLayout3);
        PresetPreviewChkBox.setText("Preview preset's routing");
        MatrixContainerPanel.setBorder(MatrixModeBorder);
        TitledBorder border = new TitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0),"Load preset",TitledBorder.CENTER, TitledBorder.BELOW_TOP);
        border.setTitleColor(new Color(99, 82, 8));
        border.setTitleFont(new Font("Monospaced", Font.BOLD, 12));
        SelectPresetPanel.setBorder(border);
        
        InputConfigPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)), " Input "));
        InputNameLabel.setText("Name:");
        OutpNameLabel.setText("Name:");
        PresetPanelContainer.setLayout(xYLayout5);
        PresetSaveBtn.setText("Save");
        PresetDelBtn.setText("Delete");
        jPanel2.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)), " Preset List "));
        jPanel2.setLayout(xYLayout6);
        jPanel3.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)), " Create Preset "));
        jPanel3.setLayout(xYLayout7);
        PresetBuildViewChkBox.setText("Show preset's routings");
        SavePresetCmntLabel.setText("Save the chosen routing into a preset:");
        NetSetContainer.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Network Settings "));
        jLabel1.setText("Host Name:");
        jLabel2.setText("IP Address:");
        jLabel3.setText("Subnet Mask:");
        jLabel4.setText("Default Gateway:");
        EchoChckBox.setText("Echo On");
        jPanel6.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Output "));
        jPanel6.setLayout(xYLayout10);
        jPanel5.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," EDID Assignment "));
        jPanel5.setLayout(xYLayout11);
        InputDirectEDIDRbtn.setText("Dynamic");
        InputFixedEDIDRbtn.setText("Fixed:");
        jPanel7.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Priority Rule "));
        PRILowResRbtn.setText("Lowest Resolution");
        PRILowestNumRbtn.setText("Lowest Number");
        jPanel8.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," EDID Selection"));
        jPanel8.setLayout(xYLayout12);
        OutputDisplayEDIDRbtn.setText("Pass Through:");
        OutputDisplayEDIDLabel.setText("current");
        OutputDisplayEDIDLabel.setForeground(FLabelColor);
        OutputDisplayEDIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        OutputEmulEDIDRbtn.setText("Emulated:");
        EDIDListContainer.setLayout(xYLayout13);
        jPanel9.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," EDID List "));
        jPanel9.setLayout(xYLayout14);
        EDIDListDispIDLabel.setText("current");
        EDIDListDispIDLabel.setForeground(FLabelColor);
        EDIDListDispIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
        EDIDSaveBtn.setText("Save");
        EDIDRenameBtn.setText("Rename");
        EDIDDelBtn.setText("Delete");
        jPanel10.setLayout(xYLayout15);
        jPanel10.setBorder(border15);
        jLabel7.setText("Output:");
        EDIDMngListDispIDLabel.setText("current");
        EDIDMngListDispIDLabel.setForeground(FLabelColor);
        EDIDMngListDispIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Fixes the layout height at 401, just below the 385 and 387 pixel panels placed at y 8
        // and 7.
        xYLayout1.setHeight(401);
        jPanel1.add(MatrixContainerPanel, BorderLayout.CENTER);
        EDIDInpModeBtnGroup.add(InputDirectEDIDRbtn);
        EDIDInpModeBtnGroup.add(InputFixedEDIDRbtn);
        EDIDPriBtnGroup.add(PRILowResRbtn);
        EDIDPriBtnGroup.add(PRILowestNumRbtn);
        EDIDOutModeBtnGroup.add(OutputDisplayEDIDRbtn);
        EDIDOutModeBtnGroup.add(OutputEmulEDIDRbtn);
        
        // Presets must stay at index 1; see stateChanged.
        CtrTabPane.addTab("Configuration", ControlPanelContainer);
        CtrTabPane.addTab("Presets", PresetPanelContainer);
        CtrTabPane.addTab("EDID", EDIDListContainer);
        CtrTabPane.addTab("System", SystemPanelContainer);
        
        PresetViewListBox.setFocusable(false);
        PresetPreviewChkBox.setFocusable(false);
        PresetLoadBtn.setFocusable(false);
        
	        // The load button is sized to its icon plus 3 by 1 pixels and draws no button
	        // background.
	        PresetLoadBtn.setMargin(new Insets(0, 0, 0, 0));
	        PresetLoadBtn.setContentAreaFilled(false);
	        PresetLoadBtn.setToolTipText("Recall preset");
	        PresetLoadBtn.setIcon(new ImageIcon(ResourceManager.GetResource(BLClass, F_IMAGES + "load_icon.gif")));
	        PresetLoadBtn.setPreferredSize(new Dimension(PresetLoadBtn.getIcon().getIconWidth()+3, PresetLoadBtn.getIcon().getIconHeight()+1));
	        PresetLoadBtn.setMinimumSize(PresetLoadBtn.getPreferredSize());
        
        // The preset box stretches in column 0, the load button sits beside it and the preview
        // check box spans both columns below.
        SelectPresetPanel.add(PresetViewListBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
        		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        SelectPresetPanel.add(PresetLoadBtn, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
        		GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        SelectPresetPanel.add(PresetPreviewChkBox, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
        		GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

        jPanel2.add(PresetBuildViewChkBox, new XYConstraints(9, 32, 189, -1));
        jPanel2.add(PresetDelBtn, new XYConstraints(267, 3, 70, -1));
        jPanel3.add(SavePresetCmntLabel, new XYConstraints(13, 4, -1, -1));
        // Any edit of the four network fields enables Apply through EnableApplyBtn, but only while
        // fActionEnabled is true.
        GtwField.getDocument().addDocumentListener(this);//listener for network fields
        IPAddressField.getDocument().addDocumentListener(this);
        SMaskField.getDocument().addDocumentListener(this);
        HostNameField.getDocument().addDocumentListener(this);
        NetsApplyButton.addActionListener(this);
        NetsApplyButton.setActionCommand("nets_aplbtn");//apply button
        NetsApplyButton.setFocusable(false);
        
        NetsCancelButton.addActionListener(this);//cancel button
        NetsCancelButton.setActionCommand("nets_cnlbtn");
        NetsCancelButton.setFocusable(false);
        
        GtwField.setHorizontalAlignment(SwingConstants.RIGHT);
        GtwField.setMinimumSize(GtwField.getPreferredSize());
        GtwField.setPreferredSize(new Dimension(95, 20));
        // The mask and IP field sizes copy HostNameField's minimum size as read before
        // HostNameField's own sizes are changed below, so moving these lines changes the widths.
        SMaskField.setPreferredSize(HostNameField.getMinimumSize());
        SMaskField.setMinimumSize(HostNameField.getMinimumSize());
        SMaskField.setHorizontalAlignment(SwingConstants.RIGHT);
        HostNameField.setHorizontalAlignment(SwingConstants.RIGHT);
        HostNameField.setPreferredSize(HostNameField.getMinimumSize());
        HostNameField.setMinimumSize(GtwField.getPreferredSize());
        // Apply starts disabled; document edits enable it, and Cancel disables it again.
        NetsApplyButton.setEnabled(false);
        NetsApplyButton.setMinimumSize(new Dimension(49, 21));
        NetsApplyButton.setPreferredSize(new Dimension(49, 21));
        NetsApplyButton.setMargin(new Insets(2,5,2,5));
        NetsApplyButton.setText("Apply");
	
        NetsCancelButton.setText("Cancel");
        NetsCancelButton.setMargin(new Insets(2,5,2,5));
        NetsCancelButton.setPreferredSize(new Dimension(49, 21));
        NetsCancelButton.setMinimumSize(new Dimension(49, 21));
        IPAddressField.setMinimumSize(HostNameField.getMinimumSize());
        IPAddressField.setPreferredSize(HostNameField.getMinimumSize());
        IPAddressField.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jPanel6.add(OutputNumBox, new XYConstraints(6, 2, 55, 24));
        jPanel5.add(InputDirectEDIDRbtn, new XYConstraints(3, 0, -1, -1));
        jPanel5.add(InputFixedEDIDRbtn, new XYConstraints(3, 28, -1, -1));
        jPanel5.add(InputEDIDListBox, new XYConstraints(92, 30, 230, -1));
        jPanel7.add(PRILowResRbtn);
        jPanel7.add(PRILowestNumRbtn);
        InputConfigPanel.add(InputNameField, new XYConstraints(163, 3, 175, -1));
        InputConfigPanel.add(InputNameLabel, new XYConstraints(123, 4, -1, -1));
        InputConfigPanel.add(InputNumBox, new XYConstraints(7, 1, 55, 24));
        // The matrix frame fills the left side at 370 by 385 pixels.
        getContentPane().add(jPanel1, new XYConstraints(8, 8, 370, 385));
        jPanel8.add(OutputDisplayEDIDRbtn, new XYConstraints(5, 1, -1, -1));
        jPanel8.add(OutputEmulEDIDRbtn, new XYConstraints(5, 27, -1, -1));
        jPanel8.add(OutputEDIDListBox, new XYConstraints(92, 28, 230, -1));
        jPanel10.add(jLabel7, new XYConstraints(8, 7, -1, -1));
        EDIDListContainer.add(jPanel9, new XYConstraints(5, 5, 364, 182));
        jPanel9.add(EDIDMngListBox, new XYConstraints(7, 3, 340, -1));
        jPanel9.add(jPanel10, new XYConstraints(3, 80, 343, 68));
        
        // The Presets tab has the preset list box at the top and the Create Preset box below it.
        PresetPanelContainer.add(jPanel2, new XYConstraints(5, 11, 360, 90));
        PresetPanelContainer.add(jPanel3, new XYConstraints(5, 104, 360, 62));
        jPanel2.add(PresetBuildListBox, new XYConstraints(10, 5, 240, -1));
        jPanel3.add(PresetSaveBtn, new XYConstraints(267, 0, 70, -1));
        ControlPanelContainer.add(InputConfigPanel, new XYConstraints(5, 0, 362, 207));
        ControlPanelContainer.add(jPanel6, new XYConstraints(5, 208, 362, 149));
        InputConfigPanel.add(jPanel5, new XYConstraints(5, 36, 340, 84));
        InputConfigPanel.add(jPanel7, new XYConstraints(5, 121, 340, 57));
        jPanel6.add(OutputNameField, new XYConstraints(163, 3, 175, -1));
        jPanel6.add(OutpNameLabel, new XYConstraints(123, 6, -1, -1));
        jPanel6.add(jPanel8, new XYConstraints(5, 37, 340, 81));
        
        // The tab pane fills the right side at 378 by 387 pixels.
        getContentPane().add(CtrTabPane, new XYConstraints(383, 7, 378, 387));
        SavePresetCmntLabel.setForeground(CmntColor);
        SysInfoContainer.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Info "));
        
        SerPortContainer.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140))," Serial Port "));
        // Baud rate label, baud rate box and echo check box are stacked in one column.
        SerPortContainer.add(new JLabel("Baud Rate"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        		GridBagConstraints.BOTH, new Insets(15, 5, 0, 5), 0, 0));
        SerPortContainer.add(BaudRateBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
        		GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 30, 0));
        SerPortContainer.add(EchoChckBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
        		GridBagConstraints.BOTH, new Insets(10, 3, 0, 5), 0, 0));
        
        ProductIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        MACAddrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        FrmwVLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        SerNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        WCPVersionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        BoardTempLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        MaxBoardTempLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
      ProductIDLabel.setForeground(FLabelColor);
      FrmwVLabel.setForeground(FLabelColor);
      SerNumberLabel.setForeground(FLabelColor);
      MACAddrLabel.setForeground(FLabelColor);
      WCPVersionLabel.setForeground(FLabelColor);
      BoardTempLabel.setForeground(FLabelColor);
      MaxBoardTempLabel.setForeground(FLabelColor);
      // Titles go in column 0 and values in column 1, which has weightx 1 and takes the spare
      // width.
      SysInfoContainer.add(ProdIDTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
      SysInfoContainer.add(FirmVerTitleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
      SysInfoContainer.add(SerNumTitleLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
      SysInfoContainer.add(MACAddrTitleLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
      SysInfoContainer.add(new JLabel("Board Temperature:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        		GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
      SysInfoContainer.add(WCPVerTitleLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(7, 5, 7, 0), 0, 0));
      SysInfoContainer.add(ProductIDLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(5, 5, 0, 10), 0, 0));
      SysInfoContainer.add(FrmwVLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(7, 5, 0, 10), 0, 0));
      SysInfoContainer.add(SerNumberLabel, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(7, 5, 0, 10), 0, 0));
      SysInfoContainer.add(MACAddrLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(7, 0, 0, 10), 0, 0));
      SysInfoContainer.add(BoardTempLabel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(7, 0, 0, 10), 0, 0));
      SysInfoContainer.add(WCPVersionLabel, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(7, 5, 7, 10), 0, 0));
      
      // Row 4 holds Cancel in column 1 and Apply in column 2 under the four label and field rows.
      NetSetContainer.add(NetsApplyButton, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(18, 9, 12, 5), 0, 0));
      NetSetContainer.add(NetsCancelButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
    		GridBagConstraints.BOTH, new Insets(18, 5, 12, 0), 0, 0));
      NetSetContainer.add(IPAddressField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.HORIZONTAL, new Insets(10, 7, 0, 5), 0, 0));
      NetSetContainer.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(12, 36, 0, 0), 0, 0));
      NetSetContainer.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(11, 37, 0, 0), 0, 0));
      NetSetContainer.add(HostNameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.HORIZONTAL, new Insets(11, 7, 0, 5), 6, 0));
      NetSetContainer.add(SMaskField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.HORIZONTAL, new Insets(7, 7, 0, 5), 6, 0));
      NetSetContainer.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(9, 27, 0, 0), 0, 0));
      NetSetContainer.add(GtwField, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.HORIZONTAL, new Insets(7, 7, 0, 5), 6, 0));
      NetSetContainer.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
      		GridBagConstraints.NONE, new Insets(9, 7, 0, 0), 0, 0));
     
      // The network box sits top left, the serial port box top right, and the info box spans both
      // columns below.
      SystemPanelContainer.add(NetSetContainer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      SystemPanelContainer.add(SysInfoContainer, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      SystemPanelContainer.add(SerPortContainer, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, 
      		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      
      jPanel10.add(EDIDMngListDispIDLabel, new XYConstraints(115, 7, 207, -1));
      jPanel10.add(SaveEDIDOutpNumBox, new XYConstraints(53, 5, 51, -1));
      jPanel9.add(EDIDSaveBtn, new XYConstraints(8, 36, 85, -1));
      jPanel9.add(EDIDRenameBtn, new XYConstraints(140, 36, 85, -1));
      jPanel9.add(EDIDDelBtn, new XYConstraints(261, 36, 85, -1));
      
      jPanel8.add(OutputDisplayEDIDLabel, new XYConstraints(107, 5, 213, -1));
    }
    
    /**
     * Order matters: the terminal becomes the log pipe first so later traffic is logged; preset
     * routes are parsed before InitSwitch, which uses them to label unnamed presets; the
     * dispatcher is created last and its timer starts polling at once.
     */
    public void start()
    {
/////////////////////////////////////////////////////////////////////////// 
        TCmdProcessor CmdProcessor = pSwitchCmdManager.GetCmdProcessor();
    	CmdTerminal = new SimTerminal(BLClass, F_IMAGES, " Terminal", CmdProcessor);
    	CmdProcessor.SetLogPipe(CmdTerminal);
/////////////////////////////////////////////////////////////////////////// 
    	InitPresetRoutes();
    	// Passing the preset names makes InitSwitch refill both preset combo boxes as well as the
    	// other controls.
    	InitSwitch(pSwitchCmdManager.GetPresetNames());
    	// Each start makes a new dispatcher with its own timer; stop halts the one running.
    	pCmdDispatcher = new CmdDispatcher(pSwitchCmdManager);
    	fActionEnabled = true;
    	System.out.println("DVI Switcher Control Panel version: "+WCP_VERSION);
    }
    
    /**
     * Parses each entry into one row of PresetRoutes with one input number per output, 0 meaning
     * no route there. Example with MatrixSize 4: "Night . 2 0 1 3" skips "Night ", trims " 2 0 1
     * 3" and fills the row [2, 0, 1, 3]. A parse failure is printed; if GetPresetRoutes itself
     * throws, the earlier array stays, otherwise rows not yet filled keep zeros.
     */
    protected void InitPresetRoutes() {
    	//each entry has the form "<name> . <routing>"
    	try{
    	String[] PresetRoutes_str = pSwitchCmdManager.GetPresetRoutes();
    	// Rows follow the order of the preset names, which InitSwitch and the preset handlers rely
    	// on when they index rows by combo box position.
    	PresetRoutes = new int[PresetRoutes_str.length][MatrixSize];
    	for (int i = 0; i < PresetRoutes_str.length; i++) {
    		StringTokenizer toke = new StringTokenizer(PresetRoutes_str[i], ".");
    		toke.nextToken();//skip preset name
			StringTokenizer tokeROUT = new StringTokenizer(toke.nextToken().trim()," ");
			for (int j = 0; j < MatrixSize; j++) {
				PresetRoutes[i][j] = Integer.parseInt(tokeROUT.nextToken());
			}
    	}} catch (Exception ex) {System.out.println("Read preset routes: parsing exception: "+ex.getMessage()); }
    }
    
    
    //warns the user and restarts the unit
    public void SystemRebootDialog(Component parent) {
    	// The message dialog blocks until dismissed and returns nothing to test, so the restart
    	// command is sent whether the user presses OK or closes the window.
    	String MessBody = "The unit must be restarted and WCP must be refreshed in your browser for the changes to take effect"+	"\n"+
    				 "Press OK to reboot unit now";
	
		JOptionPane.showMessageDialog(parent, MessBody, " Restart Warning", JOptionPane.WARNING_MESSAGE);
		pSwitchCmdManager.GetCmdProcessor().SetForcedAbortEnabled(true);
		// parId 78 goes out as a system parameter (compId -1) with no value, and at the NORMAL
		// level, so the re-read happens before communication is switched off.
		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, 78, null);
		//prevent communications during restart
		pSwitchCmdManager.GetCmdProcessor().SetCommEnabled(false); 
    }
   
    /**
     * Checks the event's command against each control's command in a fixed order and returns after
     * the first match. The load preset branch does not return: it rewrites ActCmd so the preview
     * branch below runs as if the preview box had been unticked.
     */
    public void actionPerformed(ActionEvent e) {
    	String ActCmd = e.getActionCommand();
    	// Events fired while InitSwitch or InitEDIDLists set control values arrive here with the
    	// flag cleared and are dropped.
    	if (!fActionEnabled) return;//to prevent action repeats
    	
/////////////////////////////////////////////////////////////////////////// 
    	if (ActCmd.equals(EchoChckBox.getActionCommand())) {
    		// Sends the echo state as a Boolean, which TCmdArgumentParser turns into the command
    		// argument.
    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, 51, Boolean.valueOf(EchoChckBox.isSelected()));
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(BaudRateBox.getActionCommand())) {
    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, 40, BaudRateBox.getSelectedItem());
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(OutputEDIDListBox.getActionCommand())) {
    		try {
    			int OutEDIDNum = OutputEDIDListBox.getSelectedIndex();
    			if (OutputEDIDListBox.IsDefInserted())
    			{
    				if (OutEDIDNum == 0) {//no change, select the same one
    					return;
    				}
    			} else
    			{ OutEDIDNum += 1; } 
	    		// The output addressed is the one picked in the output number box.
	    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, OutputNumBox.getSelectedIndex() + 1,
	    				191, 
	    				String.valueOf(OutEDIDNum));
    		} catch (Exception np) { } 
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(OutputDisplayEDIDRbtn.getActionCommand())) {
    		String Param = "EMU";
    		if (OutputDisplayEDIDRbtn.isSelected()) {
    			Param = "PASS";
    		}
    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, OutputNumBox.getSelectedIndex() + 1,
    				189, Param);
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(PRILowResRbtn.getActionCommand())) {
    		String Param = null;
    		if (PRILowResRbtn.isSelected()) {
    			Param = "MINRES";
    		} else {
    			Param = "OUTNUM";
    		}
    		// Sends the priority rule for the input picked in the input number box.
    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1,
    				192, Param);
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(InputEDIDListBox.getActionCommand())) {
    		// Index 0 with the default entry shown means nothing changed. With the default entry
    		// shown index k is slot k; without it, index k is sent as k+1.
    		try {
    			int InpEDIDNum = InputEDIDListBox.getSelectedIndex();
    			if (InpEDIDNum == 0 && InputEDIDListBox.IsDefInserted())
    			{
    				//no change, select the same one
    				return;
    			} 
    			if (!InputEDIDListBox.IsDefInserted()) InpEDIDNum += 1;
	    		// Sent for the input picked in the input number box; any exception is swallowed
	    		// and the handler returns.
	    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1,
	    				190, 
	    				String.valueOf(InpEDIDNum));
    		} catch (Exception np) {}
    		return;
    	}
    	/////////////////////////////////////////////////////////////////////////////
    	if (ActCmd.equals(InputDirectEDIDRbtn.getActionCommand())) {
    		String Param = "FIXED";
    		if (InputDirectEDIDRbtn.isSelected()) {
    			Param = "DYNAMIC";
    		}
    		// Sent for the selected input; InitSwitch then enables the fixed EDID list only when
    		// Fixed is selected.
    		pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1,
    				188, Param);
    		return;
    	}
    		
    	// Order matters: InitNetworkSettings sets the field texts while fActionEnabled is true, so
    	// its document events enable Apply, and only the following line turns Apply off again.
    	if (ActCmd.equals(NetsCancelButton.getActionCommand())) {//"nets_cnlbtn"
    		InitNetworkSettings(pSwitchCmdManager);
    		NetsApplyButton.setEnabled(false);
    		return;
    	}
    	// Nothing is sent unless all four fields pass CheckNetworkControls. Host name, IP and mask
    	// go out without re-reading, and the gateway is sent last at the NORMAL level so one
    	// re-read covers all four, after which the restart dialog runs.
    	if (ActCmd.equals(NetsApplyButton.getActionCommand())) {//"nets_aplbtn"
    		if (CheckNetworkControls(pSwitchCmdManager)) {
        			String HostNameStr = HostNameField.getText();
        			// An empty host name is sent as two double quote characters, the same form the
        			// name handlers below use for no name.
        			if (HostNameStr.equals("")) {
        				HostNameStr="\"\"";
        			}
        			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, 
        					-1, 36, HostNameStr);
        			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, 
        					-1, 80, IPAddressField.getText());
        			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, 
        					-1, 81, SMaskField.getText());
        			
        			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL,//reinit after the last one
        					 -1, 82, GtwField.getText());
              			//inform user about reboot
        			SystemRebootDialog(this);
        	}
    		return;
    	}
    	
/////////////////////////////////////////////////////////////////////////// 
		if (ActCmd.equals(PresetBuildViewChkBox.getActionCommand()) ) {//"_prstbuildprvchbxactstr_"
			// The build list position selects the matching row of PresetRoutes, so both must have
			// the same order and length.
			if (PresetBuildViewChkBox.isSelected())	{
				SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
			}
			else {
				SwitchMatrix.SetOutputRouting(null);
			}
			return;
		}
		
		// The dialog title shows the 1-based preset number, which is also the compId sent with
		// parId 182 and no value. The NORMAL re-read calls InitSwitch(null), which does not refill
		// preset lists, so the routes are re-parsed and the names reloaded here.
		if (ActCmd.equals(PresetDelBtn.getActionCommand()) ) {//"_prstdelbtnactstr_"
			int AnsDlg = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected preset from the list?", 
				" Delete entry " + (PresetBuildListBox.getSelectedIndex() + 1) , JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (AnsDlg == JOptionPane.OK_OPTION) {
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, PresetBuildListBox.getSelectedIndex() + 1, 182, null);
				//refresh list
				InitPresetRoutes();
				InitSwitch(pSwitchCmdManager.GetPresetNames());
			}
			return;
		}
		
 
		// The delete command uses the zero-based list index as compId, while rename and the name
		// after a save use the 1-based entry number; for selected index 2, delete sends 2 and
		// rename sends 3.
		if (ActCmd.equals(EDIDDelBtn.getActionCommand()) ) {//"_ediddelbtnactstr_"
			int ListEntryNum = (EDIDMngListBox.getSelectedIndex() + 1);
			System.out.println("Slot num:"+ListEntryNum);
			int AnsDlg = JOptionPane.showConfirmDialog(this, 
					"Are you sure you want to remove selected entry from the list?", 
					" Delete entry "+ListEntryNum, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (AnsDlg == JOptionPane.OK_OPTION) {
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, ListEntryNum-1, 194, null);
				// The dispatcher's own InitSwitch ran against the old list contents, so after
				// reloading the lists InitSwitch runs again to map the input and output slot
				// numbers onto the new entries.
				InitEDIDLists();
				EDIDMngListBox.setSelectedIndex(ListEntryNum-1);//restore selection
				InitSwitch(null);
			}
			return;
		}
		if (ActCmd.equals(EDIDRenameBtn.getActionCommand()) ) {//"_edidrnmbtnactstr_"
			// The new name is sent with parId 195 for the 1-based entry number; an empty name is
			// sent as two double quote characters.
			int ListEntryNum = (EDIDMngListBox.getSelectedIndex() + 1);
			JPanel RenameDialogPane = new JPanel(new BorderLayout());
			TextLimitField NameField = new TextLimitField(23);
			RenameDialogPane.add(new JLabel("Enter new name: "), BorderLayout.NORTH);
			RenameDialogPane.add(NameField, BorderLayout.SOUTH);
			int AnsDlg = JOptionPane.showConfirmDialog(this, RenameDialogPane, " Rename entry " + ListEntryNum, 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (AnsDlg == JOptionPane.OK_OPTION) {
				String ResultName = NameField.getText();
				if (ResultName.length()==0) {
					ResultName = "\"\"";
				}
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, ListEntryNum, 195, ResultName);
				InitEDIDLists();
				EDIDMngListBox.setSelectedIndex(ListEntryNum - 1);
				InitSwitch(null);
			}
			return;
		}

		// Two commands: parId 193 with the zero-based entry index as compId and the output number
		// as value, then, only if a name was typed, parId 195 with the 1-based entry. Example:
		// entry index 0, output 2 and name "Lab" send 193 to compId 0 with "2" and 195 to compId 1
		// with "Lab".
		if (ActCmd.equals(EDIDSaveBtn.getActionCommand()) ) {//"_edidsavebtnactstr_"
			int ListEntryNum = (EDIDMngListBox.getSelectedIndex() + 1);
			int OutpNum = (SaveEDIDOutpNumBox.getSelectedIndex() + 1);
			JPanel EDIDSaveDialogPane = new JPanel(new BorderLayout());
			TextLimitField NameField = new TextLimitField(23);
			EDIDSaveDialogPane.add(new JLabel("Optional custom name can be entered here:          "), BorderLayout.NORTH);
			EDIDSaveDialogPane.add(NameField, BorderLayout.SOUTH);
			int AnsDlg = JOptionPane.showConfirmDialog(this, EDIDSaveDialogPane, " Save display ID from output " + OutpNum + " into the entry " + ListEntryNum, 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (AnsDlg == JOptionPane.OK_OPTION) {
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, ListEntryNum - 1, 193, String.valueOf(OutpNum));
				String ResultName = NameField.getText();
				if (ResultName.length()>0) {
					pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, ListEntryNum, 195, ResultName);
				}
				InitEDIDLists();
				EDIDMngListBox.setSelectedIndex(ListEntryNum - 1);//will restore position always
				InitSwitch(null);
			}
			return;
		}

		// Writes the matrix's current routing into the selected preset: the name (parId 180), then
		// parId 179 with "ALL", then one parId 178 per routed output with "input output". Example:
		// routing [3, 0, 1] sends "3 1" and "1 3" and skips output 2. All go out without
		// re-reading; the routes and names are then reloaded and CurrentWindowChanged re-reads
		// once.
		if (ActCmd.equals(PresetSaveBtn.getActionCommand()) ) {//"_prstsavebtnactstr_"
			int ListEntryNum = (PresetBuildListBox.getSelectedIndex() + 1);
			JPanel DialogPane = new JPanel(new BorderLayout());
			TextLimitField NameField = new TextLimitField(23);
			DialogPane.add(new JLabel("Optional preset name can be entered here:          "), BorderLayout.NORTH);
			DialogPane.add(NameField, BorderLayout.SOUTH);
			int AnsDlg = JOptionPane.showConfirmDialog(this, DialogPane, " Save chosen input-output routing as a preset " + ListEntryNum, 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (AnsDlg == JOptionPane.OK_OPTION) {
				// Read once the dialog is confirmed; on the Presets tab the matrix holds local
				// edits that were not sent to the unit.
				int RoutingArr[] = SwitchMatrix.GetOutputRouting();
				
				String ResultName = NameField.getText();
				if (ResultName.length()==0) {
					ResultName = "\"\"";
				}
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, ListEntryNum, 180, ResultName);
				pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, ListEntryNum, 179, "ALL");
				
				for (int i = 0; i < RoutingArr.length; i++) {
					if (RoutingArr[i] != 0) {
						pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NO_REINIT, ListEntryNum, 178, String.valueOf(RoutingArr[i]) + " " + String.valueOf(i+1));
					}
				}
				
				InitPresetRoutes();
				InitSwitch(pSwitchCmdManager.GetPresetNames());
				pCmdDispatcher.CurrentWindowChanged(0);//restore contents
			}
			return;
		}		
		
		// Changing the build list only changes the matrix when preset routings are shown;
		// otherwise the edited routing stays.
		if (ActCmd.equals(PresetBuildListBox.getActionCommand()) ) {//"_prstbuildbxactstr_"
			if ( PresetBuildViewChkBox.isSelected()) {
				SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
			}
			return;
		}
/////////////////////////////////////////////////////////////////////////// 
		if (ActCmd.equals(PresetLoadBtn.getActionCommand()) ) {//"_prstldbtnactstr_"			
			// The recall goes out as a system parameter whose value is the 1-based preset number;
			// unticking the preview box and falling through brings the matrix back to live routing
			// with the recalled result.
			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, -1, 181, String.valueOf(PresetViewListBox.getSelectedIndex() + 1));
			
			PresetPreviewChkBox.setSelected(false);//instead of direct update
			ActCmd = PresetPreviewChkBox.getActionCommand();
		}

		if (ActCmd.equals(PresetPreviewChkBox.getActionCommand()) ) {//"_prstprvchbxactstr_"
			// Preview pauses dispatcher polling so the timer's refreshes do not compete with the
			// preset shown, and locks the matrix so the preview cannot be edited.
			if (PresetPreviewChkBox.isSelected()) {
				pCmdDispatcher.SetUpdateEnabled(false);
				SwitchMatrix.SetPresetPreviewModeEnabled(true);
				SwitchMatrix.SetOutputRouting(PresetRoutes[PresetViewListBox.getSelectedIndex()]);
				MatrixModeBorder.setTitle(" Selected preset preview ");
				MatrixContainerPanel.repaint();
				SwitchMatrix.SetMatrixEnabled(false);
			}
			else {//current routing window
				// Polling resumes and CurrentWindowChanged re-reads everything, putting the live
				// routing back into the matrix.
				pCmdDispatcher.SetUpdateEnabled(true);
				SwitchMatrix.SetPresetPreviewModeEnabled(false);
				MatrixModeBorder.setTitle(CUR_RTNG_STR);
				pCmdDispatcher.CurrentWindowChanged(0);
				MatrixContainerPanel.repaint();
				SwitchMatrix.SetMatrixEnabled(true);
			}
			return;
		}

		if (ActCmd.equals(PresetViewListBox.getActionCommand()) ) {//"_prstnamesbxactstr_"
			// A different preset is only shown when preview is on.
			if (PresetPreviewChkBox.isSelected()) {
				SwitchMatrix.SetOutputRouting(PresetRoutes[PresetViewListBox.getSelectedIndex()]);
			}
			return;
		}
/////////////////////////////////////////////////////////////////////////// 
		if (ActCmd.equals(InputNumBox.getActionCommand()) ) {//"_innumboxactstr_"
			// The two double quote form means no name; setText(null) then empties the field.
			// InitSwitch then shows the EDID mode, fixed slot and priority of the newly picked
			// input.
			String InputName = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_NAME,
					InputNumBox.getSelectedIndex() + 1);
			if (InputName.equals("\"\"")) {//empty name
				InputName = null;
			}
			InputNameField.setText(InputName);
			InitSwitch(null);
			return;
		}
		
/////////////////////////////////////////////////////////////////////////// 
		
		if (ActCmd.equals(OutputNumBox.getActionCommand()) ) {//"_outnumboxactstr_"
			// Same as for inputs, with the pass-through or emulated mode and the emulated slot of
			// the newly picked output refreshed by InitSwitch.
			String OutputName = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_OUTPUT_NAME,
					OutputNumBox.getSelectedIndex() + 1);
			if (OutputName.equals("\"\"")) {//empty name
				OutputName = null;
			}
			OutputNameField.setText(OutputName);
			InitSwitch(null);//also takes care of the emulated EDID of the output
			return;
		}
/////////////////////////////////////////////////////////////////////////// 
		if (ActCmd.equals(INPUT_NAMEBOX_ACTRSTR) ) {
			String nameRef = InputNameField.getText();
			if (nameRef.length() == 0) {//empty input name -> reset to none
				nameRef = "\"\"";
			}
			// Sent as parId 175 for the input picked in the number box; the NORMAL re-read then
			// refreshes the name shown in the matrix.
			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, InputNumBox.getSelectedIndex() + 1,	175,
					nameRef);
			return;
		}
		
		if (ActCmd.equals(OUTPUT_NAMEBOX_ACTRSTR) ) {
			String nameRef = OutputNameField.getText();
			if (nameRef.length() == 0) {//empty output name -> reset to none
				nameRef = "\"\"";
			}
			// Sent as parId 174 for the output picked in the number box.
			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL,OutputNumBox.getSelectedIndex() + 1, 174, 
					nameRef);
			return;
		}
    }
    
	/**
	 * Entering the Presets tab turns on preset mode: polling stops, the matrix shows the selected
	 * build preset or a cleared routing, and the load controls are disabled. Leaving it re-reads
	 * through CurrentWindowChanged, and since fPresetMode is then false, InitSwitch restores the
	 * live routing.
	 */
	public void stateChanged(ChangeEvent e) {
		fPresetMode = CtrTabPane.getSelectedIndex()==1;//1 is index for Preset Tab
		SwitchMatrix.SetPresetPreviewModeEnabled(fPresetMode);
		pCmdDispatcher.SetUpdateEnabled(!fPresetMode);//stop monitoring of current routing etc.
		if (!fPresetMode)	{//back to current routing mode
			pCmdDispatcher.CurrentWindowChanged(0);
			MatrixModeBorder.setTitle(CUR_RTNG_STR);
			PresetViewListBox.setEnabled(true);
			PresetPreviewChkBox.setEnabled(true);
			PresetLoadBtn.setEnabled(true);
		} else {
			if ( PresetBuildViewChkBox.isSelected()) {
				SwitchMatrix.SetOutputRouting(PresetRoutes[PresetBuildListBox.getSelectedIndex()]);
			}
			else {
				SwitchMatrix.SetOutputRouting(null);
			}
			MatrixModeBorder.setTitle(" Create preset ");
			PresetViewListBox.setEnabled(false);
			PresetPreviewChkBox.setEnabled(false);
			PresetLoadBtn.setEnabled(false);
		}
		MatrixContainerPanel.repaint();
	}	

	/**
	 * Called by the matrix when a cell is chosen; in preset mode the change stays in the matrix
	 * until Preset Save reads it. Otherwise the input number is sent as parId 172 for that output.
	 */
	public void OutputRoutingChanged(int outputNum, int inputNum) {
		if (!fPresetMode)	{
			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, outputNum, 172, String.valueOf(inputNum));
		}
	}
	
	/**
	 * In preset mode nothing is sent; otherwise the output's enabled state goes out as a Boolean
	 * with parId 173.
	 */
	public void OutputLineSetEnabled(int outNum, boolean fEnabled) {
		if (!fPresetMode) {
			pCmdDispatcher.ParameterChanged(CMD_DISPATCH_NORMAL, outNum, 173, Boolean.valueOf(fEnabled));
		}
	}

	
	/**
	 * All three document callbacks lead to EnableApplyBtn, so any insert, removal or attribute
	 * change counts as an edit.
	 */
	public void removeUpdate(DocumentEvent myevent) {
		EnableApplyBtn();
	}
	
	public void changedUpdate(DocumentEvent myevent) {
		EnableApplyBtn();
	}
	
	public void insertUpdate(DocumentEvent myevent) {
		EnableApplyBtn();
	}
	
	/**
	 * Gated by fActionEnabled, so network fields filled by InitSwitch leave Apply as it was, while
	 * fields filled with the flag set enable it.
	 */
	private void EnableApplyBtn(){
		if(fActionEnabled) {
			NetsApplyButton.setEnabled(true);
		}
	}
	 
	
	protected void InitNetworkSettings(SwitchCmdManager SwCmdMngr) {
    	// The unit reports "_none_" when no host name is set; it is shown as an empty field, and
    	// the other three values are copied as read.
    	String HstNmDev = SwCmdMngr.GetSystemPropertyStr("SYSTEM_HOSTNAME");
    	if (HstNmDev.equals("_none_")) {
			HstNmDev = "";
		}
    	HostNameField.setText(HstNmDev);
    	IPAddressField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_IP_ADDRESS"));
    	SMaskField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_SUBNET_MASK"));
    	GtwField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_GATEWAY_IP"));		
	}
	
	public static String IPAddressParser(String rawAddrStr) {
		String RetValue = new String();
		int[] fields = new int[4];
		String[] strings = rawAddrStr.split("\\x2E");//splitting by dot
		if (strings.length==4) {
			try {
			for (int i=0; i<4; i++) {
				fields[i]=Integer.parseInt(strings[i]);
				if ((fields[i]<0) || (fields[i]>255)) { throw new Exception(); } 
				RetValue= RetValue+ String.valueOf(fields[i]);
				if (i<3) {
					RetValue = RetValue + ".";
				}
			}} 
			catch (Exception ie) { 
				return null;//couldn't parse correctly
			}
			return RetValue;
		}
		return null;
	}
	
	/**
	 * Checks host name, IP address, mask and gateway in that order and stops at the first failure,
	 * which shows a warning, restores that field from the unit's value and returns false. A blank
	 * or all-space host name is cleared and passes; otherwise it must match \w+, so letters,
	 * digits and underscores only, and "my-host" fails.
	 */
	protected boolean CheckNetworkControls(CmdManager SwCmdMngr) {
		if (HostNameField.getText().trim().equals("")) 
			HostNameField.setText("");
		else if (!Pattern.matches("\\w+", HostNameField.getText()) ) {
			JOptionPane.showMessageDialog(null, "Illegal host name", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
			String HstNmDev = SwCmdMngr.GetSystemPropertyStr("SYSTEM_HOSTNAME");
			if (HstNmDev.equals("_none_")) {
				HstNmDev = "";
			}
			HostNameField.setText(HstNmDev);
			return false;	
		}
		
		if (IPAddressParser(IPAddressField.getText())==null) {
			JOptionPane.showMessageDialog(this, "Invalid IP address", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
			IPAddressField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_IP_ADDRESS"));	
			return false;	
		}

		if (IPAddressParser(SMaskField.getText())==null) {
			JOptionPane.showMessageDialog(this, "Invalid subnet mask", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
			SMaskField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_SUBNET_MASK"));
			return false;	
		}
		
		if (IPAddressParser(GtwField.getText())==null) {
			JOptionPane.showMessageDialog(this, "Invalid default gateway", ParsErrorHStr, JOptionPane.WARNING_MESSAGE);
			GtwField.setText(SwCmdMngr.GetSystemPropertyStr("SYSTEM_GATEWAY_IP"));	
			return false;	
		}
		return true;
	}	
	
	/**
	 * Refills every control from the manager's current values while fActionEnabled is cleared, and
	 * restores the saved flag at the end. Per-terminal settings come from space-separated strings
	 * with one token per terminal, and the token at the selected number box position is the one
	 * used. Any exception stops the refill where it happened, is printed, and leaves the remaining
	 * controls unchanged.
	 */
	public void InitSwitch(String[] PresetNames) {
		boolean fSavedEnableParam = fActionEnabled;
		fActionEnabled = false;
		try {
			// In preset mode the matrix holds a preset being built, so the live routing is only
			// loaded outside it.
			if (!fPresetMode) { //read the current routing of all outputs
				StringTokenizer toke = new StringTokenizer( 
						pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_OUTPUT_ROUTNG),
						" ");
				int[] Routing = new int[MatrixSize];
				for (int i = 0; i < MatrixSize; i++) {
					Routing[i] = Integer.parseInt(toke.nextToken());
				}
				SwitchMatrix.SetOutputRouting(Routing);
			}
			// The two double quote form means no name; null is passed so the matrix shows no name
			// for that terminal.
			for (int i = 0; i < MatrixSize; i++) {
				String OutpNameDev = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_OUTPUT_NAME, i + 1);
				if (OutpNameDev.equals("\"\"")) {
					OutpNameDev = null;
				} 
				SwitchMatrix.SetOutputName(i + 1, OutpNameDev);
				String InpNameDev = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_NAME, i + 1);
				if (InpNameDev.equals("\"\"")) {//this removes name field in this case
					InpNameDev = null;
				}
				SwitchMatrix.SetInputName(i + 1, InpNameDev);
			}//now sort out input name and output name fields
			String OutpNameDev = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_OUTPUT_NAME,
					OutputNumBox.getSelectedIndex() + 1);
			// Text fields show an empty string rather than null for no name.
			if (OutpNameDev.equals("\"\"")) { //no name set
				OutpNameDev = "";
			} 
			OutputNameField.setText(OutpNameDev);
			String InpNameDev = pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_NAME,
					InputNumBox.getSelectedIndex() + 1);
			if (InpNameDev.equals("\"\"")) { //no name set
				InpNameDev = "";
			} 
			InputNameField.setText(InpNameDev);
			//input EDID mode of the selected input
			StringTokenizer InpEDIDToke = new StringTokenizer( 
					pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_EDID_MODE),
					" ");
			// Walks the tokens up to the selected input's; for selected index 2 the loop reads
			// three tokens and keeps the third. InpNameDev is reused as the holder for each token.
			int InpEDIDNum = 0;
			for (InpEDIDNum = 0; InpEDIDNum < (InputNumBox.getSelectedIndex() + 1); InpEDIDNum++) {
				InpNameDev = InpEDIDToke.nextToken();
			}
			// "D" selects Dynamic and "F" selects Fixed.
			InputDirectEDIDRbtn.setSelected(InpNameDev.equals("D"));
			InputFixedEDIDRbtn.setSelected(InpNameDev.equals("F"));
			//fixed edid listbox
			StringTokenizer FixedEDIDToke = new StringTokenizer( 
					pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.SWITCH_INPUT_FIXED_EDID),
					" ");
			for (int i = 0; i < (InputNumBox.getSelectedIndex() + 1); i++) {
				InpNameDev = FixedEDIDToke.nextToken();
			}
			// A fixed slot of 0 shows the default entry at index 0; slot n removes it and selects
			// index n-1, so slot 3 selects index 2. actionPerformed reverses this mapping when the
			// user picks an entry.
			InpEDIDNum = Integer.parseInt(InpNameDev);
			if (InpEDIDNum == 0) {
				InputEDIDListBox.InsertDefEntry();
				InputEDIDListBox.setSelectedIndex(0);
			} else
			{
				InputEDIDListBox.RemoveDefEntry();
				InputEDIDListBox.setSelectedIndex(InpEDIDNum - 1);
			}
			// The fixed list can only be changed while Fixed is selected.
			InputEDIDListBox.setEnabled(InputFixedEDIDRbtn.isSelected());
			//EDID priority rule of the selected input
			StringTokenizer InpEDIDPriToke = new StringTokenizer( 
					pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_EDID_PRIORITY),
					" ");
			for (int i = 0; i < (InputNumBox.getSelectedIndex() + 1); i++) {
				InpNameDev = InpEDIDPriToke.nextToken();
			}
			// "R" selects the lowest resolution rule and "N" the lowest number rule.
			PRILowResRbtn.setSelected(InpNameDev.equals("R"));
			PRILowestNumRbtn.setSelected(InpNameDev.equals("N"));
			
			//pass through / emulated mode of the selected output
			StringTokenizer OutpEDIDToke = new StringTokenizer( 
					pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_OUTPUT_EDID_MODE),
					" ");
			for (int i = 0; i < (OutputNumBox.getSelectedIndex() + 1); i++) {
				InpNameDev = OutpEDIDToke.nextToken();
			}
			// "P" selects pass-through and "E" emulated for the selected output.
			OutputDisplayEDIDRbtn.setSelected(InpNameDev.equals("P"));
			OutputEmulEDIDRbtn.setSelected(InpNameDev.equals("E"));
			
			StringTokenizer OutpEmEDIDToke = new StringTokenizer( 
					pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.SWITCH_OUTPUT_EMUL_EDID),
					" ");
			for (int i = 0; i < (OutputNumBox.getSelectedIndex() + 1); i++) {
				InpNameDev = OutpEmEDIDToke.nextToken();
			}
			// The same 0-versus-n rule applies to the emulated EDID of the selected output.
			InpEDIDNum = Integer.parseInt(InpNameDev);
			if (InpEDIDNum == 0) {
				OutputEDIDListBox.InsertDefEntry();
				OutputEDIDListBox.setSelectedIndex(0);
			} else
			{
				OutputEDIDListBox.RemoveDefEntry();
				OutputEDIDListBox.setSelectedIndex(InpEDIDNum - 1);
			}
			// The emulated EDID list can only be changed in emulated mode.
			OutputEDIDListBox.setEnabled(OutputEmulEDIDRbtn.isSelected());
			
			// Runs with the flag cleared, so refilling the network fields does not enable Apply.
			InitNetworkSettings(pSwitchCmdManager);
			
			ProductIDLabel.setText(pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_MODEL_NAME"));
			FrmwVLabel.setText(pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_FW_VERSION"));
			SerNumberLabel.setText(pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_SERIAL_NUMBER"));
			// The MAC label is the uppercased high part and low part joined with a colon.
			MACAddrLabel.setText(
					pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_MAC_ADDR_HI").toUpperCase()+":"+
					pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_MAC_ADDR_LO").toUpperCase()
			);
			BaudRateBox.setSelectedItem(pSwitchCmdManager.GetSystemPropertyStr("SERIAL_PORT_1_BAUD_RATE"));
			// Echo is ticked only when the unit reports exactly "ON".
			EchoChckBox.setSelected(pSwitchCmdManager.GetSystemPropertyStr("SERIAL_PORT_1_ECHO").equals("ON"));
			
			//now sort out board temperature, integer part only
			String BTempStr = pSwitchCmdManager.GetSystemPropertyStr("SYSTEM_BOARD_TEMPERATURE");
			// Only the integer part is shown: "41.5" becomes "41 C". A string starting with the
			// dot keeps its text, since only a dot after position 0 cuts it.
			int sepIndex=BTempStr.indexOf('.');
			if (sepIndex>0)
				BTempStr=BTempStr.substring(0,sepIndex);
			BoardTempLabel.setText(BTempStr+" C");
			
			// Preset lists are rebuilt only when names are passed in, which happens in start and
			// after preset saves and deletes.
			if (PresetNames != null)	 {
				//populate both combo boxes
				int OldPresetViewIndex = PresetViewListBox.getSelectedIndex();
				int OldPresetBuildIndex = PresetBuildListBox.getSelectedIndex();
				PresetViewListBox.removeAllItems();
				PresetBuildListBox.removeAllItems();
				for (int i = 0; i<PresetNames.length; i++) {
					// A preset whose routes are all 0 gets "<empty>" and one with any route gets
					// "<nameless>"; the label replaces the first two double quote characters in
					// the name, so names with text are unchanged. The names array is changed in
					// place.
					String PresetBxStr = "<empty>";
					for (int j = 0; j < MatrixSize; j++) {
						if (PresetRoutes[i][j] != 0) {
							PresetBxStr = "<nameless>";
							break;//move to next preset at once
						}
					}
					PresetNames[i] = PresetNames[i].replaceFirst("\\x22\\x22", PresetBxStr);
					PresetViewListBox.addItem(PresetNames[i]);
					PresetBuildListBox.addItem(PresetNames[i]);
				}
				// Removing all items leaves no selection, so the earlier positions are restored,
				// with -1 mapped to the first item.
				if (OldPresetViewIndex < 0) {
					OldPresetViewIndex = 0;
				}
				if (OldPresetBuildIndex < 0) {
					OldPresetBuildIndex = 0;
				}
				PresetViewListBox.setSelectedIndex(OldPresetViewIndex);
				PresetBuildListBox.setSelectedIndex(OldPresetBuildIndex);
			}
    	} catch (Exception ex) {
    		System.out.println("Parameter initialization has failed, reason: "+ex.getMessage());
    	}
		fActionEnabled = fSavedEnableParam;
	}
	
	 public void stop() {
		 // start() makes a new dispatcher with its own refresh timer, so this one stops polling here.
		 if (pCmdDispatcher != null) pCmdDispatcher.CmdRefreshTimer.stop();
	 }
	  
	 public void destroy() {
	 }
	  
	 public String getAppletInfo() {
	 	return "Applet Information";
	 }
	  
	 /**
	  * The applet declares no parameters.
	  */
	 public String[][] getParameterInfo() {
	 	return null;
	 }
	  
/////////////////////////////////////////////////////////////
	 class CmdDispatcher implements ParameterChangeListener, ActionListener {
		 /**
		  * Poll interval in milliseconds for the Swing Timer, which runs its listener on the event
		  * dispatch thread, the same thread as the UI handlers.
		  */
		 private static final int CMD_REFRESH_PERIOD = 2500;
		 Timer CmdRefreshTimer = new Timer(CMD_REFRESH_PERIOD, this); 
		 SwitchCmdManager pCmdManager;
		 /**
		  * Set false by preview and preset mode and, for their duration, by ParameterChanged and
		  * CurrentWindowChanged.
		  */
		 private boolean fUpdateEnabled;
		 
		 CmdDispatcher(SwitchCmdManager CmdMngr){
			 pCmdManager = CmdMngr;
			 fUpdateEnabled = true;
			 CmdRefreshTimer.start();
		 }
		 
		 public void SetUpdateEnabled(boolean UpdEnable) {
			 fUpdateEnabled = UpdEnable;
		 }
		 
		 //periodic refresh of the input status
		 public void actionPerformed(ActionEvent e) {
			 // Each tick re-reads all properties and parses one status value per input from the
			 // space-separated status string, then passes the array to the status panel.
			 if (fUpdateEnabled) {
				 pSwitchCmdManager.ReadAllProperties();				 
				 StringTokenizer toke = new StringTokenizer(pSwitchCmdManager.GetSwitchPropertyStr(SwitchCmdManager.PRM_SWITCH_INPUT_STATUS), " ");
				 int[] InputStatus = new int[MatrixSize];
				 for (int i = 0; i < MatrixSize; i++) {
					 InputStatus[i] = Integer.parseInt(toke.nextToken());
				 }
				 InputStatePanel.SetInputStatus(InputStatus);
			 }
		 }
		 
		 /**
		  * Sends one parameter to the device. A compId of 0 or more addresses one component, such
		  * as an input, output, preset or EDID slot. A negative compId sends a system parameter.
		  * Only reinitLevel CMD_DISPATCH_NORMAL re-reads all properties and refreshes the
		  * controls. Any other value, such as CMD_DISPATCH_NO_REINIT, leaves that to the caller,
		  * so several commands can share one refresh at the end.
		  */
		 public String ParameterChanged(int reinitLevel, int compId, int parId, Object value) {
			 // The previous value is restored rather than set to true, so a dispatcher paused by
			 // preview or preset mode stays paused after the command.
			 boolean fSavedEnableParam = fUpdateEnabled;
			 fUpdateEnabled = false;
			 String Res;
			 if (compId >= 0) {
				 Res = pCmdManager.SetParam(parId, compId, SwitchCmdManager.TCmdArgumentParser(value));
			 } else {//no component (system parameter)
				 Res = pCmdManager.SetParam(parId, SwitchCmdManager.TCmdArgumentParser(value));
			 }
			 // Uses pSwitchCmdManager from the applet for the re-read; start gives this dispatcher
			 // that same manager.
			 if (reinitLevel == CMD_DISPATCH_NORMAL) {
				 //re-read everything and refresh the controls
				 pSwitchCmdManager.ReadAllProperties();
				 InitSwitch(null);
			 }
			 fUpdateEnabled = fSavedEnableParam;

			 return Res;
		 }
		 

		 /**
		  * Forces a full re-read and control refresh with polling paused, then restores the
		  * earlier polling state; preview exit, tab change and preset save use it to put the live
		  * routing back.
		  */
		 public void CurrentWindowChanged(int Panel_Id) {
			 boolean fSavedEnableParam = fUpdateEnabled;
			 fUpdateEnabled = false;
			 
			 pSwitchCmdManager.ReadAllProperties();
			 InitSwitch(null);
			 
			 fUpdateEnabled = fSavedEnableParam;
		}

	}

}
