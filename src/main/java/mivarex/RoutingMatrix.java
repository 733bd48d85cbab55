/*
 * A square crosspoint grid of toggle buttons that routes inputs to outputs: each row is an output,
 * each column an input, and clicks keep a row to one selected cell. Each cell's action command
 * carries its row and column, which actionPerformed parses to clear the rest of the row and to
 * report the change to the MatrixChangeListener as 1-based numbers. A per-cell mouse listener
 * highlights the matching name and number labels. Callers read and write the whole routing as one
 * array, feed signal status into the icons of selected cells, and switch a preset preview icon
 * mode.
 */
package mivarex;

import com.rgb.cmdproc.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class RoutingMatrix extends JPanel implements ActionListener {

   private int MatrixSize;
   private JToggleButton[][] MatrixCells;
   private JVertLabel[] InputNameLabels;
   private JLabel[] OutputNameLabels;
   private JLabel[] InpNumLabels, OutNumLabels;
   private Box InputNamesPanel, OutputNamesPanel;
   /**
    * Indexed by the CELLSTATE constants, so icon_files must list at least four files in the order
    * off, active, no signal, preset.
    */
   private ImageIcon[] CellImgIcons;

   public static final int CELLSTATE_OFF = 0;
   public static final int CELLSTATE_ACTIVE = 1;
   public static final int CELLSTATE_NOSIG = 2;
   public static final int CELLSTATE_PRESET = 3;

   public static final Font NUM_FONT = new Font("Arial", Font.BOLD, 12);
   private static final Color NUM_COLOR = new Color(49, 0, 123);
   private static final Color BOTH_NONAME_COLOR = new Color(128, 128, 128);
   public static final Color INPUT_NAME_COLOR = new Color(6, 21, 198);
   public static final Color OUTPUT_NAME_COLOR = new Color(214, 57, 33);
   private static final Font BOTH_NONAME_FONT = new Font ("Arial", Font.BOLD | Font.ITALIC, 10);
   private static final Font BOTH_NAME_FONT = new Font ("Arial", Font.BOLD, 12);
   private static final String BOTH_NONAME_STR = "no name";
   /**
    * Height of each vertical input-name label, the width of each output-name label, and the offset
    * that JVertLabel draws its text from.
    */
   private static final int INPUT_NAME_LABEL_HEIGHT = 100;
   private static final Color CELL_MOUSEOVER_COLOR = new Color(41, 156, 57);

   private MatrixChangeListener pMatrixChangeListener;
   /**
    * While true, selected cells show the preset icon, and clicking a row's only selected cell
    * reports the line as disabled instead of reselecting the cell.
    */
   private boolean fPresetMode;


   /**
    * Builds nothing because jbInit is empty. MatrixSize stays 0, so the name setters ignore every
    * number and GetOutputRouting returns an empty array.
    */
   public RoutingMatrix() {
      try {
         jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }


   public RoutingMatrix(Class app_class,
                        String icon_home_dir,
                        int matrix_size,
                        String icon_files[],
                        MatrixChangeListener matrix_change_listener) {

      JPanel crosspoint_panel;
      Box inputnum_panel, outputnum_panel;
      int i , j;

      // Any exception here is printed and ends construction, which leaves the later fields null
      // and the panel partly filled.
      try {
         MatrixSize = matrix_size;
         pMatrixChangeListener = matrix_change_listener;

         this.setLayout(new BorderLayout());
         
         // GridLayout fills row by row, so the nested i/j loop below places output i in row i and
         // input j in column j.
         crosspoint_panel = new JPanel(new GridLayout(matrix_size, matrix_size, 0, 0));
         crosspoint_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(103,101,98), new Color(148, 145, 140)), BorderFactory.createEmptyBorder(2,2,2,2)));
         InputNameLabels = new JVertLabel[matrix_size];
         OutputNameLabels = new JLabel[matrix_size];

         MatrixCells = new JToggleButton[matrix_size][matrix_size];
         InputNamesPanel = Box.createHorizontalBox();
         OutputNamesPanel = Box.createVerticalBox();
         InpNumLabels = new JLabel[matrix_size];
         OutNumLabels = new JLabel[matrix_size];

         CellImgIcons = new ImageIcon[4];
         for (i = 0; i < CellImgIcons.length; i++) {
            CellImgIcons[i] = new ImageIcon(ResourceManager.GetResource(app_class, icon_home_dir + icon_files[i]));
         }

         for (i = 0; i < matrix_size; i++) {
            InputNameLabels[i] = new JVertLabel(BOTH_NONAME_STR,SwingConstants.CENTER);
            InputNameLabels[i].setForeground(BOTH_NONAME_COLOR);
            InputNameLabels[i].setFont(BOTH_NONAME_FONT);
            OutputNameLabels[i] = new JLabel(BOTH_NONAME_STR, SwingConstants.LEFT);
            OutputNameLabels[i].setForeground(BOTH_NONAME_COLOR);
            OutputNameLabels[i].setFont(BOTH_NONAME_FONT);
            // Sizing from the off icon gives each input label one column's width and each output
            // label one row's height. Fixing the minimum and maximum sizes too keeps the boxes
            // from stretching them.
            InputNameLabels[i].setPreferredSize(new Dimension(CellImgIcons[0].getIconWidth(), INPUT_NAME_LABEL_HEIGHT));
            InputNameLabels[i].setMinimumSize(InputNameLabels[i].getPreferredSize());
            InputNameLabels[i].setMaximumSize(InputNameLabels[i].getPreferredSize());
            OutputNameLabels[i].setPreferredSize(new Dimension(INPUT_NAME_LABEL_HEIGHT, CellImgIcons[0].getIconHeight()));
            OutputNameLabels[i].setMinimumSize(OutputNameLabels[i].getPreferredSize());
            OutputNameLabels[i].setMaximumSize(OutputNameLabels[i].getPreferredSize());
            
            InputNamesPanel.add(InputNameLabels[i]);
            OutputNamesPanel.add(OutputNameLabels[i]);

            for (j = 0; j < matrix_size; j++) {
                  MatrixCells[i][j] = new JToggleButton();
                  MatrixCells[i][j].setMargin(new Insets(0, 0, 0, 0));
                  MatrixCells[i][j].setFocusable(false);
                  MatrixCells[i][j].setContentAreaFilled(false);
                  MatrixCells[i][j].setBorderPainted(false);

                  // A disabled cell still shows the off icon when unselected but the preset icon
                  // when selected.
                  MatrixCells[i][j].setIcon(CellImgIcons[CELLSTATE_OFF]);
                  MatrixCells[i][j].setPressedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
                  MatrixCells[i][j].setSelectedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
                  MatrixCells[i][j].setDisabledIcon(CellImgIcons[CELLSTATE_OFF]);
                  MatrixCells[i][j].setDisabledSelectedIcon(CellImgIcons[CELLSTATE_PRESET]);
                  MatrixCells[i][j].setPreferredSize(new Dimension(
                        CellImgIcons[0].getIconWidth(), CellImgIcons[0].getIconHeight()));
                  
                  MatrixCells[i][j].setMinimumSize(MatrixCells[i][j].getPreferredSize());
                  MatrixCells[i][j].setMaximumSize(MatrixCells[i][j].getPreferredSize());
                  // Each cell gets its own listener instance, so the background saved on entry
                  // belongs to that cell.
                  MatrixCells[i][j].addMouseListener(new CellMouseMoveListener(this));
                  MatrixCells[i][j].addActionListener(this);
                  // action command is "<output index> <input index>"
                  MatrixCells[i][j].setActionCommand(String.valueOf(i) + " " + String.valueOf(j));

                  crosspoint_panel.add(MatrixCells[i][j]);
               }
         }


         //number panels

         inputnum_panel = Box.createHorizontalBox();
         outputnum_panel = Box.createVerticalBox();
         
         inputnum_panel.add(Box.createHorizontalStrut(3));
         outputnum_panel.add(Box.createVerticalStrut(3));

         for (i = 0; i < matrix_size; i++) {
            InpNumLabels[i] = new JLabel(String.valueOf(i+1), SwingConstants.CENTER);
            OutNumLabels[i] = new JLabel(String.valueOf(i+1), SwingConstants.CENTER);
            InpNumLabels[i].setOpaque(true);
            OutNumLabels[i].setOpaque(true);

            InpNumLabels[i].setFont(NUM_FONT);
            OutNumLabels[i].setFont(NUM_FONT);
            InpNumLabels[i].setForeground(NUM_COLOR);
            OutNumLabels[i].setForeground(NUM_COLOR);
            InpNumLabels[i].setPreferredSize(new Dimension(CellImgIcons[0].getIconWidth(), CellImgIcons[0].getIconHeight()));

            InpNumLabels[i].setMinimumSize(InpNumLabels[i].getPreferredSize());
            InpNumLabels[i].setMaximumSize(InpNumLabels[i].getPreferredSize());
            OutNumLabels[i].setPreferredSize(InpNumLabels[i].getPreferredSize());
            OutNumLabels[i].setMinimumSize(InpNumLabels[i].getPreferredSize());
            OutNumLabels[i].setMaximumSize(InpNumLabels[i].getPreferredSize());
            
            inputnum_panel.add(InpNumLabels[i]);
            outputnum_panel.add(OutNumLabels[i]);
         }

         // Only the numbers and the grid go into this panel; the name strips are reached through
         // their getters.
         this.add(inputnum_panel, BorderLayout.NORTH);
         this.add(crosspoint_panel, BorderLayout.CENTER);
         this.add(outputnum_panel, BorderLayout.EAST);

         fPresetMode = false;
      }
      catch (Exception e) {
         System.out.println("Fatal error initializing routing matrix: " + e.getMessage());
      }
   }

   /**
    * output_no is 1-based, and 0, negatives or values above MatrixSize are ignored. A null name
    * restores the gray italic no-name look, while a real name gets the output color and the bold
    * font.
    */
   public void SetOutputName(int output_no, String name) {
      if ((output_no <= 0) || (output_no > MatrixSize)) {
         return;
      }

      if (name != null) {
         OutputNameLabels[output_no - 1].setText(name);
         OutputNameLabels[output_no - 1].setForeground(OUTPUT_NAME_COLOR);
         OutputNameLabels[output_no - 1].setFont(BOTH_NAME_FONT);
      }
      else {
         OutputNameLabels[output_no - 1].setText(BOTH_NONAME_STR);
         OutputNameLabels[output_no - 1].setForeground(BOTH_NONAME_COLOR);
         OutputNameLabels[output_no - 1].setFont(BOTH_NONAME_FONT);
      }

   }
 
   /**
    * Same 1-based range and null handling as SetOutputName, applied to the vertical input labels.
    */
   public void SetInputName(int input_no, String name) {
      if ((input_no <= 0) || (input_no > MatrixSize)) {
         return;
      }

      if (name != null) {
         InputNameLabels[input_no - 1].setText(name);
         InputNameLabels[input_no - 1].setForeground(INPUT_NAME_COLOR);
         InputNameLabels[input_no - 1].setFont(BOTH_NAME_FONT);
      }
   
      else {
         InputNameLabels[input_no - 1].setText(BOTH_NONAME_STR);
         InputNameLabels[input_no - 1].setForeground(BOTH_NONAME_COLOR);
         InputNameLabels[input_no - 1].setFont(BOTH_NONAME_FONT);
      }
   }

    public JComponent GetOutputNamesPanel() {
      return OutputNamesPanel;
   }

    public JComponent GetInputNamesPanel() {
      return InputNamesPanel;
   }
   
   /**
    * Swaps the selected and pressed icons of every cell, selected or not, between preset and
    * active. Selection is untouched, and any no-signal icon set by SetInputStatus is overwritten.
    */
   public void SetPresetPreviewModeEnabled(boolean fEnter) {
      int i, j;

      fPresetMode = fEnter;

      for (i = 0; i < MatrixSize; i++)
         for (j = 0; j < MatrixSize; j++) {
            if (fPresetMode) {
               MatrixCells[i][j].setPressedIcon(CellImgIcons[CELLSTATE_PRESET]);
               MatrixCells[i][j].setSelectedIcon(CellImgIcons[CELLSTATE_PRESET]);
               }
            else {
               MatrixCells[i][j].setPressedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
               MatrixCells[i][j].setSelectedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
            }
         }
   }
   
   /**
    * Ignored unless the array has exactly one entry per line. Only cells selected right now get
    * new icons: a 1 gives the active icon and any other value the no-signal icon. Unselected cells
    * keep the icons they already had.
    */
   public void SetInputStatus(int[] input_status) {
      if (input_status.length != MatrixSize) return;

      for (int i = 0; i < MatrixSize; i++)
         for (int j = 0; j < MatrixSize; j++) {
            if (MatrixCells[i][j].isSelected()) {
               if (input_status[i] == 1) {
                  MatrixCells[i][j].setPressedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
                  MatrixCells[i][j].setSelectedIcon(CellImgIcons[CELLSTATE_ACTIVE]);
                  }
               else {
                  MatrixCells[i][j].setPressedIcon(CellImgIcons[CELLSTATE_NOSIG]);
                  MatrixCells[i][j].setSelectedIcon(CellImgIcons[CELLSTATE_NOSIG]);
               }
            }
         }

   }

   /**
    * Returns one entry per output: the 1-based input of the selected cell in that row, or 0 when
    * none is selected. Example: in a 4-line matrix with only cell [1][3] selected, the result is
    * {0, 4, 0, 0}. If a row held two selections, the higher column would win.
    */
   public int[] GetOutputRouting() {
      int[] output_routing = new int[MatrixSize];

      for (int i = 0; i < MatrixSize; i++) {
         output_routing[i] = 0;
         for (int j = 0; j < MatrixSize; j++) {
            if (MatrixCells[i][j].isSelected()) {
               output_routing[i] = j + 1;
            }
         }
      }
      
      return output_routing;
   }

   /**
    * Disabled cells take no clicks and so send no action events.
    */
   public void SetMatrixEnabled(boolean fEnable) {
      for (int i = 0; i < MatrixSize; i++) {
         for (int j = 0; j < MatrixSize; j++) {
            MatrixCells[i][j].setEnabled(fEnable);
         }
      }
   }
   
   /**
    * Each row is cleared before its entry is applied, so a null array clears the whole matrix and
    * rows past the array's end stay empty. Entries are 1-based inputs with 0 for none and must not
    * exceed MatrixSize. setSelected fires no ActionEvent, so the listener is not told of these
    * changes.
    */
   public void SetOutputRouting(int[] output_routing) {
      for (int i = 0; i < MatrixSize; i++) {
         for (int j = 0; j < MatrixSize; j++) {
            MatrixCells[i][j].setSelected(false);
         }
         if (output_routing == null) continue;
         if (i < output_routing.length) {
            if (output_routing[i] > 0) {
               MatrixCells[i][output_routing[i]-1].setSelected(true);
            }
         }
      }
   }

    /**
     * Swing has already flipped the clicked cell before this runs, so isSelected gives its new
     * state.
     */
    public void actionPerformed(ActionEvent e) {
      StringTokenizer strtok = new StringTokenizer(e.getActionCommand()," ");
      // The tokens are the zero-based row and column. For the command "2 4" the listener hears
      // output 3 and input 5.
      int output_no = (Integer.parseInt(strtok.nextToken()));
      int input_no = (Integer.parseInt(strtok.nextToken()));

      
      //disable other selected cells in the same output line
      for (int i = 0; i < MatrixSize; i++) {
         if (MatrixCells[output_no][i].isSelected() && (i != input_no)) {
            MatrixCells[output_no][i].setSelected(false);
            break;
         }
      }
      
      // With no listener, none of this block runs, so a click can leave a row with no selection.
      if (pMatrixChangeListener != null) {
         if (MatrixCells[output_no][input_no].isSelected()) {
            pMatrixChangeListener.OutputLineSetEnabled(output_no + 1, true);
            pMatrixChangeListener.OutputRoutingChanged(output_no + 1, input_no + 1);
         }
         else {
            // This click deselected the row's only cell. In preset mode the row is reported
            // disabled and stays empty; otherwise the cell is reselected, so a click cannot clear
            // a row.
            if (fPresetMode) {
               pMatrixChangeListener.OutputLineSetEnabled(output_no + 1, false);
            }
            else MatrixCells[output_no][input_no].setSelected(true);
         }

      }


  }

 


   //Component initialization
   private void jbInit() throws Exception  {
   }

   /**
    * Highlights the labels of a cell's input column and output row while the pointer is over the
    * cell, reading both indexes from the cell's action command.
    */
   private static class CellMouseMoveListener extends MouseAdapter {
     private final RoutingMatrix matrix;

      private CellMouseMoveListener(RoutingMatrix m) {
         super();
         matrix = m;
      }

      private Color OriginBckgColor;

       public void mouseEntered(MouseEvent e) {
         JToggleButton btn = (JToggleButton)e.getSource();
         StringTokenizer st = new StringTokenizer(btn.getActionCommand()," ");
         int OutputLine = Integer.parseInt(st.nextToken());
         int InputLine = Integer.parseInt(st.nextToken());
         
         matrix.InputNameLabels[InputLine].setForeground(CELL_MOUSEOVER_COLOR);
         matrix.OutputNameLabels[OutputLine].setForeground(CELL_MOUSEOVER_COLOR);
         
         // Only the input number label's background is saved, and mouseExited restores both number
         // labels to it.
         OriginBckgColor = matrix.InpNumLabels[InputLine].getBackground();
         matrix.InpNumLabels[InputLine].setBackground(CELL_MOUSEOVER_COLOR);
         matrix.OutNumLabels[OutputLine].setBackground(CELL_MOUSEOVER_COLOR);
         matrix.InpNumLabels[InputLine].setForeground(Color.WHITE);
         matrix.OutNumLabels[OutputLine].setForeground(Color.WHITE);
      }

       public void mouseExited(MouseEvent e) {
          JToggleButton btn = (JToggleButton)e.getSource();
          StringTokenizer st = new StringTokenizer(btn.getActionCommand()," ");
          int OutputLine = Integer.parseInt(st.nextToken());
          int InputLine = Integer.parseInt(st.nextToken());

          // The restore color is picked by comparing the text with the no-name string, so a line
          // actually named "no name" goes back to gray.
          if (matrix.InputNameLabels[InputLine].getText().equals(BOTH_NONAME_STR))
             matrix.InputNameLabels[InputLine].setForeground(BOTH_NONAME_COLOR);
          else {
             matrix.InputNameLabels[InputLine].setForeground(INPUT_NAME_COLOR);
          }

          if (matrix.OutputNameLabels[OutputLine].getText().equals(BOTH_NONAME_STR))
             matrix.OutputNameLabels[OutputLine].setForeground(BOTH_NONAME_COLOR);
          else {
             matrix.OutputNameLabels[OutputLine].setForeground(OUTPUT_NAME_COLOR);
          }


          matrix.InpNumLabels[InputLine].setForeground(NUM_COLOR);
          matrix.OutNumLabels[OutputLine].setForeground(NUM_COLOR);

          matrix.InpNumLabels[InputLine].setBackground(OriginBckgColor);
          matrix.OutNumLabels[OutputLine].setBackground(OriginBckgColor);
      }
   }

   /**
    * Paints its text turned to read upward instead of letting JLabel paint it.
    */
   private static class JVertLabel extends JLabel {
      public JVertLabel(String strLabel, int horiz_alignment) {
         super(strLabel, horiz_alignment);
      }

      public void paintComponent(Graphics g) {
         Graphics2D g2d = (Graphics2D)g;
         // After a -90 degree rotation a point (x, y) lands at (y, -x), so drawing at (-100,
         // width/2 + 8) starts the text at the bottom of the 100-pixel label, 8 pixels right of
         // center, reading upward. Nothing else is painted, since super is not called.
         g2d.rotate(Math.toRadians(-90));
         g2d.drawString(this.getText(),-INPUT_NAME_LABEL_HEIGHT,
         this.getSize().width / 2 + 8);
      }
   }

}
