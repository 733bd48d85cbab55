/*
 * A combo box of record rows in which each item is a ready-built panel that the renderer hands
 * back as is, instead of drawing text. SetList fills it with one numbered panel per record. One
 * fixed default row can be put at the top and taken away again; fDefInserted tracks whether it is
 * present, so neither action runs twice. The renderer colors whatever panel it gets yellow when
 * selected and white otherwise, and uses the default panel when Swing passes a null value.
 */
package mivarex;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class EDIDListBox extends JComboBox {
   private final String DEFAULT_ENTRY = "default";
   /**
    * Built once and reused, so InsertDefEntry and RemoveDefEntry add and remove this same object,
    * and the renderer falls back to it.
    */
   JPanel DefEntryPanel;
   private boolean fDefInserted;

   EDIDListBox() {
      super();

      this.setRenderer(new EntryPanelCellRenderer());
      this.setFocusable(false);

      //create default entry
      DefEntryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
      DefEntryPanel.add(new JLabel(DEFAULT_ENTRY));
      
      fDefInserted = false;
   }

   /**
    * Replaces all items with one panel per row, numbered from 1. Each row needs at least three
    * fields. removeAllItems also drops the default panel, so fDefInserted is cleared with it.
    */
   public void SetList(String strList[][]) {
      this.removeAllItems();
      fDefInserted = false;

      ListEntryPanel li;
      for (int i = 0; i < strList.length; i++) {
         li = new ListEntryPanel(i + 1, strList[i]);
         this.addItem(li);
      }
      
      this.validate();
      
   }


   public boolean IsDefInserted() {
      return fDefInserted;
   }
   
   public void InsertDefEntry() {
      if (!fDefInserted) {
         // Index 0 keeps the default row above every numbered record.
         this.insertItemAt(DefEntryPanel,0);
         fDefInserted = true;
      }
   }
   
    public void RemoveDefEntry() {
      if (fDefInserted) {
         this.removeItem(DefEntryPanel);
         fDefInserted = false;
      }
   }

   static class ListEntryPanel extends JPanel {
     ListEntryPanel(int recNo, String strFields[]) {
         super(new FlowLayout(FlowLayout.LEFT, 0, 0));
         this.setBackground(Color.WHITE);

         JLabel num_label = new JLabel(" " + String.valueOf(recNo) + ". "
            +  strFields[0]  +  "  ");
         JLabel mfr_label = new JLabel(strFields[1] + " ");
         JLabel code_label = new JLabel(strFields[2]);

         // A record whose first field is the empty marker shows only its gray number and first
         // field; the manufacturer and code labels are built but never added.
         if (strFields[0].equals(SwitchCmdManager.EMPTY_STR)) {
            num_label.setForeground(EMPTY_ENTRY_CLR);
            this.add(num_label);
          }
         else {
               num_label.setForeground(Color.BLACK);
               mfr_label.setForeground(MFR_ENTRY_CLR);
               code_label.setForeground(CODE_ENTRY_CLR);
               this.add(num_label);
               this.add(mfr_label);
               this.add(code_label);
         }
      }

      private final Color EMPTY_ENTRY_CLR = new Color(128, 128, 128);
      private final Color MFR_ENTRY_CLR = new Color(0, 107, 132);
      private final Color CODE_ENTRY_CLR = new Color(41, 156, 57);
   }

   class EntryPanelCellRenderer implements ListCellRenderer {
     public Component getListCellRendererComponent(JList list, Object value, int index, boolean fIsSelected, boolean cellHasFocus) {
         // The panel being rendered is the list item itself, so the background set here stays on
         // that object until it is rendered again.
         JPanel entry_panel = (JPanel)value;

         //default entry
         if (entry_panel == null) {
            entry_panel = DefEntryPanel;
         }

         if (fIsSelected) {
            entry_panel.setBackground(Color.YELLOW);
         }
         else entry_panel.setBackground(Color.WHITE);

         return entry_panel;

      }
   }
}
