package com.rgb.gmodules;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes no more than the given number of characters; typed or pasted text that
 * would go past it is cut at the limit.
 */
public class TextLimitField extends JTextField {

   public TextLimitField(final int limit) {
      super();
      setDocument(new PlainDocument() {
         public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) return;
            int room = limit - getLength();
            if (room <= 0) return;
            super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
         }
      });
   }
}
