package com.rgb.cmdproc;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The terminal window that the command processor logs to: each command sent and each reply, one
 * after the other. It opens when created; it shows no images, so app_class and images_dir find none.
 */
public class SimTerminal extends JFrame {
   private final JTextArea LogArea = new JTextArea(24, 60);

   public SimTerminal(Class app_class, String images_dir, String title, TCmdProcessor cmd_processor) {
      super(title);
      LogArea.setEditable(false);
      LogArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
      getContentPane().add(new JScrollPane(LogArea));
      pack();
      setVisible(true);
   }

   public void Print(String text) {
      LogArea.append(text.endsWith("\n") ? text : text + "\n");
   }
}
