/*
 * A centered row of small bevelled squares, one per input terminal, that shows each input's signal
 * as green or red. The constructor builds them all red, and SetInputStatus recolors them by
 * position.
 */
package mivarex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

class InputTerminalStatusPanel extends JPanel {
 
   int MSize;

   InputTerminalStatusPanel(int size) {
      MSize = size;
      InputStatusPanels = new JPanel[size];

      //draw input terminals
      this.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 5));

      for (int i = 0; i < InputStatusPanels.length; i++) {
         InputStatusPanels[i] = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
         InputStatusPanels[i].setPreferredSize(new Dimension(13,13));
         InputStatusPanels[i].setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)));
         InputStatusPanels[i].setBackground(SIGNAL_OFF_COLOR);
         this.add(InputStatusPanels[i]);
      }
   }

   public void SetInputStatus(int[] signal_status) {
      for (int i = 0; i < signal_status.length; i++) {
         // Only the value 1 means a signal, and 0 or any other value turns square i red. With a
         // shorter array, the squares past its end keep their last color.
         if (signal_status[i] == 1) {
            InputStatusPanels[i].setBackground(SIGNAL_ON_COLOR);
         }
         else InputStatusPanels[i].setBackground(SIGNAL_OFF_COLOR);
      }
   }


   JPanel[] InputStatusPanels;
   private final static Color SIGNAL_ON_COLOR = Color.GREEN;
   private final static Color SIGNAL_OFF_COLOR = Color.RED;
}
