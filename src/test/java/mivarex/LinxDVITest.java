/*
 * Drives the LinxDVI applet end to end. Each test starts SwitchStandIn's HTTP server on a free
 * port, hosts the applet in a frame whose AppletStub points at that server, and works its Swing
 * controls on the event dispatch thread. Assertions read back both the controls and the server's
 * state, which switchProp parses as properties from the switchprop and sysprop replies. A modal
 * dialog blocks the click that opens it, so answer starts a helper thread before that click, and
 * the helper fills in and closes the next dialog. Every window is disposed and the server stopped
 * after each test, so no test sees another's state.
 */
package mivarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import switchstandin.SwitchStandIn;

/**
 * Each test starts the applet as its host does, against the switch stand-in, and works its
 * controls as a user would.
 */
public class LinxDVITest {
   /**
    * Made fresh for each test by startApplet and released by stopApplet.
    */
   private SwitchStandIn standIn;
   private HttpServer server;
   private LinxDVI applet;
   private JFrame frame;

   @Before
   public void startApplet() throws Exception {
      standIn = new SwitchStandIn();
      server = standIn.Start(0);
      // Port 0 gave a free port, and the server's root URL serves as both document base and code
      // base.
      final URL codeBase = new URL("http://localhost:" + server.getAddress().getPort() + "/");
      edt(() -> {
         applet = new LinxDVI();
         applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            // The applet gets no parameters and no applet context.
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
         });
         // The applet gets init, then is added to a visible frame, then gets start, and all of
         // this happens on the event dispatch thread.
         applet.init();
         frame = new JFrame();
         frame.add(applet);
         frame.setSize(780, 440);
         frame.setVisible(true);
         applet.start();
      });
   }

   @After
   public void stopApplet() throws Exception {
      edt(() -> {
         applet.stop();
         // Disposing every window, the command terminal and any dialog included, keeps windows
         // from carrying into the next test.
         for (Window w : Window.getWindows()) w.dispose();
      });
      // The argument 0 stops the server without waiting for open exchanges to finish.
      server.stop(0);
   }

   /**
    * Runs a task that has no result through onEdt, so its failures surface in the same way.
    */
   static void edt(Runnable task) throws Exception {
      onEdt(() -> {
         task.run();
         return null;
      });
   }

   /**
    * Runs task on the event dispatch thread and waits for it. An Exception from the task is caught
    * there and rethrown here as itself, but an Error such as a failed assertion escapes
    * invokeAndWait wrapped in an InvocationTargetException. invokeAndWait throws when called from
    * the event dispatch thread itself, so onEdt must not be called from inside another edt or
    * onEdt task.
    */
   static <T> T onEdt(Callable<T> task) throws Exception {
      AtomicReference<T> result = new AtomicReference<T>();
      AtomicReference<Exception> failure = new AtomicReference<Exception>();
      SwingUtilities.invokeAndWait(() -> {
         try {
            result.set(task.call());
         }
         catch (Exception e) {
            failure.set(e);
         }
      });
      if (failure.get() != null) throw failure.get();
      return result.get();
   }

   /**
    * Answers the next dialog from another thread, as a user would: types text into its field when
    * text is not null, then presses the button, and keeps the dialog's message.
    */
   private AtomicReference<String> answer(final String text, final String button) {
      final AtomicReference<String> message = new AtomicReference<String>();
      Thread t = new Thread(() -> {
         try {
            // Polls every 50 ms for up to 200 rounds, about 10 s, because the dialog appears only
            // after the click on the event dispatch thread opens it.
            for (int i = 0; i < 200; i++) {
               Thread.sleep(50);
               // The search runs on the event dispatch thread. This works while a modal dialog is
               // open, because a modal dialog keeps dispatching events.
               Boolean done = onEdt(() -> {
                  for (Window w : Window.getWindows()) {
                     // Window.getWindows also lists hidden windows, so only a showing JDialog is
                     // taken.
                     if (!(w instanceof JDialog) || !w.isShowing()) continue;
                     // If the dialog holds no JOptionPane, find gives null and the next line
                     // throws, which ends this thread with a stack trace.
                     JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
                     Object m = pane.getMessage();
                     // A String message is kept. Otherwise, for example when the message is a
                     // component, the dialog's title is kept.
                     message.set((m instanceof String) ? (String) m : ((JDialog) w).getTitle());
                     // The first JTextField in the pane takes the text, which fits an input dialog
                     // with one field.
                     if (text != null) find(pane, JTextField.class, null).setText(text);
                     // The button is matched by its visible text, such as OK or Cancel.
                     find(pane, AbstractButton.class, b -> button.equals(b.getText())).doClick();
                     return true;
                  }
                  return false;
               });
               // A round that finds no dialog leaves the loop running. After 200 rounds the thread
               // ends without answering, and the message stays null.
               if (done) return;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      });
      // As a daemon, a thread that is still polling when a test ends cannot keep the JVM running.
      t.setDaemon(true);
      t.start();
      // The message is set on the event dispatch thread before the dialog's button is clicked, so
      // it is filled once the caller's own click has returned.
      return message;
   }

   interface Check<T> {
      boolean test(T t);
   }

   @SuppressWarnings("unchecked")
   static <T> T find(Container root, Class<T> type, Check<T> check) {
      for (Component c : root.getComponents()) {
         if (type.isInstance(c) && ((check == null) || check.test((T) c))) return (T) c;
         if (c instanceof Container) {
            T found = find((Container) c, type, check);
            if (found != null) return found;
         }
      }
      return null;
   }

   private RoutingMatrix matrix() {
      return find(applet.getContentPane(), RoutingMatrix.class, null);
   }

   /** Clicks the matrix cell of a 1-based output and input. */
   private void clickCell(int output, int input) throws Exception {
      // Cell buttons are found by their action command, the 0-based output and input joined by a
      // space: output 7 and input 3 give "6 2".
      String cmd = (output - 1) + " " + (input - 1);
      edt(() -> {
         find(matrix(), AbstractButton.class, b -> cmd.equals(b.getActionCommand())).doClick();
      });
   }

   private String switchProp(String key) throws Exception {
      Properties p = new Properties();
      // The two replies are parsed as one properties text. A key present in both takes its value
      // from sysprop, because load keeps the later value.
      p.load(new StringReader(standIn.Execute("switchprop") + standIn.Execute("sysprop")));
      return p.getProperty(key);
   }

   /** What an EDID list shows at index: "default" or "n. name". */
   private static String entry(EDIDListBox box, int index) {
      Object item = box.getItemAt(index);
      // The default entry is matched by identity with DefEntryPanel. Any other item is a panel
      // whose first child is the label.
      if (item == box.DefEntryPanel) return "default";
      return ((JLabel) ((JPanel) item).getComponent(0)).getText().trim();
   }

   private String label(boolean input, int n) {
      RoutingMatrix m = matrix();
      // Each names panel holds one label per port in order, so port n is child n - 1.
      return ((JLabel) (input ? m.GetInputNamesPanel() : m.GetOutputNamesPanel()).getComponent(n - 1)).getText();
   }

   /**
    * These assertions run right after startApplet, so the applet must have read every value by the
    * time start returns.
    */
   @Test
   public void startShowsTheSwitchState() throws Exception {
      edt(() -> {
         assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 0, 0}, matrix().GetOutputRouting());
         assertEquals("Camera", label(true, 1));
         assertEquals("no name", label(true, 2));
         assertEquals("Projector", label(false, 1));
         assertEquals("DVI 8x8 stand-in", applet.ProductIDLabel.getText());
         assertEquals("00A0C9:0E1F2A", applet.MACAddrLabel.getText());
         assertEquals("41 C", applet.BoardTempLabel.getText());
         assertEquals("switch", applet.HostNameField.getText());
         assertEquals("127.0.0.1", applet.IPAddressField.getText());
         assertEquals("9600", applet.BaudRateBox.getSelectedItem());
         assertFalse(applet.EchoChckBox.isSelected());
         assertFalse(applet.NetsApplyButton.isEnabled());
         assertEquals("Lecture", applet.PresetViewListBox.getItemAt(0));
         assertEquals("<nameless>", applet.PresetBuildListBox.getItemAt(1));
         assertEquals("<empty>", applet.PresetBuildListBox.getItemAt(2));
         // The management list holds 100 entries, and empty slots show as n. <empty>.
         assertEquals(100, applet.EDIDMngListBox.getItemCount());
         assertEquals("2. Display 2", entry(applet.EDIDMngListBox, 1));
         assertEquals("4. <empty>", entry(applet.EDIDMngListBox, 3));
         // Index 0 of the input EDID list is the default entry, ahead of the numbered slots.
         assertEquals("default", entry(applet.InputEDIDListBox, 0));
         assertTrue(applet.CmdTerminal.isShowing());
         assertEquals(" Terminal", applet.CmdTerminal.getTitle());
      });
   }

   @Test
   public void clickingACellRoutesTheInput() throws Exception {
      // Output 7 and input 3: the seventh routing value becomes 3, both on the server and in the
      // matrix.
      clickCell(7, 3);
      assertEquals("1 2 3 4 5 6 3 0", switchProp("SWITCH_OUTPUT_ROUTNG"));
      assertEquals(3, (int) onEdt(() -> matrix().GetOutputRouting()[6]));
      // a click on the routed cell keeps the route
      clickCell(7, 3);
      assertEquals(3, (int) onEdt(() -> matrix().GetOutputRouting()[6]));
   }

   @Test
   public void inputLampsFollowTheSignal() throws Exception {
      // InputStatusPanels is 0-based, so index 5 is input 6, which is red before the server turns
      // its signal on.
      JPanel lamp6 = applet.InputStatePanel.InputStatusPanels[5];
      assertEquals(Color.RED, lamp6.getBackground());
      standIn.Execute("signal 6 ON");
      standIn.Execute("signal 1 OFF");
      // The lamp changes some time after the server's signal does, so the test checks every 100 ms
      // for up to 6 s.
      long end = System.currentTimeMillis() + 6000;
      while (!Color.GREEN.equals(lamp6.getBackground()) && (System.currentTimeMillis() < end)) {
         Thread.sleep(100);
      }
      assertEquals(Color.GREEN, lamp6.getBackground());
      // Checked only after lamp 6 has turned green, by which time input 1's OFF must also show.
      assertEquals(Color.RED, applet.InputStatePanel.InputStatusPanels[0].getBackground());
   }

   @Test
   public void namesAreSetClearedAndRefilled() throws Exception {
      edt(() -> {
         // Index 2 is input 3, which starts without a name, so the field is empty.
         applet.InputNumBox.setSelectedIndex(2);
         assertEquals("", applet.InputNameField.getText());
         applet.InputNameField.setText("Deck");
         // postActionEvent fires the field's action listeners as Enter would, and that sends the
         // name.
         applet.InputNameField.postActionEvent();
         applet.OutputNumBox.setSelectedIndex(0);
         applet.OutputNameField.setText("");
         // An empty output name is stored on the server as the two characters "", and the matrix
         // label for output 1 shows no name.
         applet.OutputNameField.postActionEvent();
         // Switching to input 1 and back refills the field with Camera and then with Deck.
         applet.InputNumBox.setSelectedIndex(0);
         assertEquals("Camera", applet.InputNameField.getText());
         applet.InputNumBox.setSelectedIndex(2);
         assertEquals("Deck", applet.InputNameField.getText());
         assertEquals("Deck", label(true, 3));
         assertEquals("no name", label(false, 1));
      });
      assertEquals("Deck", switchProp("SWITCH_INPUT3_NAME"));
      assertEquals("\"\"", switchProp("SWITCH_OUTPUT1_NAME"));
   }

   @Test
   public void inputEdidModeSlotAndPriority() throws Exception {
      edt(() -> {
         // Index 1 is input 2, whose EDID list stays disabled until fixed mode is chosen.
         applet.InputNumBox.setSelectedIndex(1);
         assertFalse(applet.InputEDIDListBox.isEnabled());
         applet.InputFixedEDIDRbtn.doClick();
         assertTrue(applet.InputEDIDListBox.isEnabled());
         // with the default entry at index 0, index 2 is slot 2
         applet.InputEDIDListBox.setSelectedIndex(2);
         assertEquals("2. Display 2", entry(applet.InputEDIDListBox, applet.InputEDIDListBox.getSelectedIndex()));
         applet.PRILowestNumRbtn.doClick();
      });
      // Only input 2 changed, so its column reads F, slot 2 and N, while the other inputs keep D,
      // 0 and R.
      assertEquals("D F D D D D D D", switchProp("SWITCH_INPUT_EDID_MODE"));
      assertEquals("0 2 0 0 0 0 0 0", switchProp("SWITCH_INPUT_FIXED_EDID"));
      assertEquals("R N R R R R R R", switchProp("SWITCH_INPUT_EDID_PRIORITY"));
      edt(() -> {
         applet.InputDirectEDIDRbtn.doClick();
         assertFalse(applet.InputEDIDListBox.isEnabled());
      });
      // Direct mode puts input 2 back to D, so every input reads D.
      assertEquals("D D D D D D D D", switchProp("SWITCH_INPUT_EDID_MODE"));
   }

   @Test
   public void outputEdidModeAndSlot() throws Exception {
      edt(() -> {
         // Index 3 is output 4, and emulated mode enables its EDID list.
         applet.OutputNumBox.setSelectedIndex(3);
         applet.OutputEmulEDIDRbtn.doClick();
         assertTrue(applet.OutputEDIDListBox.isEnabled());
         applet.OutputEDIDListBox.setSelectedIndex(3);
         assertEquals("3. Display 3", entry(applet.OutputEDIDListBox, applet.OutputEDIDListBox.getSelectedIndex()));
         // without the default entry, index 0 is slot 1
         applet.OutputEDIDListBox.setSelectedIndex(0);
      });
      // Output 4 is stored as E with slot 1, the last index picked, not slot 3.
      assertEquals("P P P E P P P P", switchProp("SWITCH_OUTPUT_EDID_MODE"));
      assertEquals("0 0 0 1 0 0 0 0", switchProp("SWITCH_OUTPUT_EMUL_EDID"));
      // Display mode puts output 4 back to P.
      edt(() -> applet.OutputDisplayEDIDRbtn.doClick());
      assertEquals("P P P P P P P P", switchProp("SWITCH_OUTPUT_EDID_MODE"));
   }

   @Test
   public void edidListSaveRenameDelete() throws Exception {
      edt(() -> {
         // Index 4 of the management list, which has no default entry, is slot 5, and index 3 of
         // the save box is output 4.
         applet.EDIDMngListBox.setSelectedIndex(4);
         applet.SaveEDIDOutpNumBox.setSelectedIndex(3);
      });
      // answer must start before the click, because doClick does not return until the dialog
      // closes.
      AtomicReference<String> title = answer("Lab", "OK");
      edt(() -> applet.EDIDSaveBtn.doClick());
      // The kept value is the dialog's title, so this dialog's message is not a String.
      assertEquals(" Save display ID from output 4 into the entry 5", title.get());
      // The server's list now carries the name Lab on slot 5.
      assertTrue(standIn.Execute("listedid all").contains("\n5 MON 0x4004 Lab\n"));
      edt(() -> {
         assertEquals("5. Lab", entry(applet.EDIDMngListBox, 4));
         // The management list keeps slot 5 selected after reloading.
         assertEquals(4, applet.EDIDMngListBox.getSelectedIndex());
         // the reloaded lists of ports on EDID 0 get their default entry back
         assertEquals("default", entry(applet.InputEDIDListBox, applet.InputEDIDListBox.getSelectedIndex()));
         assertEquals("default", entry(applet.OutputEDIDListBox, 0));
         assertEquals("5. Lab", entry(applet.InputEDIDListBox, 5));
      });
      answer("Desk", "OK");
      edt(() -> applet.EDIDRenameBtn.doClick());
      assertTrue(standIn.Execute("listedid all").contains("\n5 MON 0x4004 Desk\n"));
      // Cancel leaves the entry as it was. Only the OK answer deletes it, after which the list
      // shows only the slot number.
      answer(null, "Cancel");
      edt(() -> applet.EDIDDelBtn.doClick());
      assertTrue(standIn.Execute("listedid all").contains("\n5 MON 0x4004 Desk\n"));
      answer(null, "OK");
      edt(() -> applet.EDIDDelBtn.doClick());
      assertTrue(standIn.Execute("listedid all").contains("\n5\n"));
      edt(() -> {
         assertEquals("5. <empty>", entry(applet.EDIDMngListBox, 4));
         // After the reload the output list also begins with its default entry, so slot 5 sits at
         // index 5, one past its index in the management list.
         assertEquals("5. <empty>", entry(applet.OutputEDIDListBox, 5));
      });
   }

   @Test
   public void presetPreviewAndRecall() throws Exception {
      edt(() -> {
         // Previewing preset 1 shows output 1 on input 2 and output 2 on 0, and the matrix buttons
         // are disabled while the preview lasts.
         applet.PresetViewListBox.setSelectedIndex(1);
         applet.PresetPreviewChkBox.doClick();
         assertEquals(2, matrix().GetOutputRouting()[0]);
         assertEquals(0, matrix().GetOutputRouting()[1]);
         assertFalse(find(matrix(), AbstractButton.class, null).isEnabled());
         // Changing the selection during a preview updates the shown routing at once.
         applet.PresetViewListBox.setSelectedIndex(0);
         assertEquals(1, matrix().GetOutputRouting()[7]);
         // Loading ends the preview, enables the matrix again and sends the preset's routing to
         // the server.
         applet.PresetLoadBtn.doClick();
         assertFalse(applet.PresetPreviewChkBox.isSelected());
         assertTrue(find(matrix(), AbstractButton.class, null).isEnabled());
         assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, matrix().GetOutputRouting());
      });
      assertEquals("1 1 1 1 1 1 1 1", switchProp("SWITCH_OUTPUT_ROUTNG"));
   }

   @Test
   public void presetBuildSaveAndDelete() throws Exception {
      edt(() -> {
         // Tab index 1 shows a blank routing to build a preset on, so output 1 reads 0.
         applet.CtrTabPane.setSelectedIndex(1);
         assertEquals(0, matrix().GetOutputRouting()[0]);
      });
      clickCell(1, 2);
      clickCell(3, 4);
      // Index 2 is the empty slot that the preset is saved into.
      edt(() -> applet.PresetBuildListBox.setSelectedIndex(2));
      // clicks on the Presets tab build a preset and route nothing
      assertEquals("1 2 3 4 5 6 0 0", switchProp("SWITCH_OUTPUT_ROUTNG"));
      // the name field takes 23 characters at most
      answer("Show 123456789012345678901234", "OK");
      edt(() -> applet.PresetSaveBtn.doClick());
      // The typed name has 29 characters and is cut to its first 23. The stored line holds that
      // name and then the routing built by the two clicks: output 1 on input 2 and output 3 on
      // input 4.
      assertEquals("Show 123456789012345678 . 2 0 4 0 0 0 0 0", standIn.Execute("switchprstroutes").split("\n")[2]);
      edt(() -> {
         assertEquals("Show 123456789012345678", applet.PresetViewListBox.getItemAt(2));
         assertEquals("Show 123456789012345678", applet.PresetBuildListBox.getItemAt(2));
         applet.PresetBuildListBox.setSelectedIndex(0);
         // The build view of preset 0 shows output 6 on input 1.
         applet.PresetBuildViewChkBox.doClick();
         assertEquals(1, matrix().GetOutputRouting()[5]);
         applet.PresetBuildListBox.setSelectedIndex(1);
      });
      // Deleting preset 1 stores "" for its name and zeros for its routing, and both lists show
      // <empty>.
      answer(null, "OK");
      edt(() -> applet.PresetDelBtn.doClick());
      assertEquals("\"\" . 0 0 0 0 0 0 0 0", standIn.Execute("switchprstroutes").split("\n")[1]);
      edt(() -> {
         assertEquals("<empty>", applet.PresetViewListBox.getItemAt(1));
         assertEquals("<empty>", applet.PresetBuildListBox.getItemAt(1));
      });
   }

   @Test
   public void networkSettingsWarnCancelAndApply() throws Exception {
      edt(() -> {
         applet.CtrTabPane.setSelectedIndex(3);
         // A mask of three parts enables Apply. On Apply it draws a warning, and the field returns
         // to 255.0.0.0.
         applet.SMaskField.setText("255.255.0");
         assertTrue(applet.NetsApplyButton.isEnabled());
      });
      AtomicReference<String> warning = answer(null, "OK");
      edt(() -> applet.NetsApplyButton.doClick());
      assertEquals("Invalid subnet mask", warning.get());
      edt(() -> {
         assertEquals("255.0.0.0", applet.SMaskField.getText());
         applet.HostNameField.setText("bad name");
         // Cancel restores the host name shown at start and disables Apply again.
         applet.NetsCancelButton.doClick();
         assertEquals("switch", applet.HostNameField.getText());
         assertFalse(applet.NetsApplyButton.isEnabled());
         // An empty host name is stored on the server as _none_.
         applet.HostNameField.setText("");
         applet.IPAddressField.setText("127.0.0.2");
         applet.SMaskField.setText("255.255.0.0");
         applet.GtwField.setText("127.0.0.3");
      });
      warning = answer(null, "OK");
      edt(() -> applet.NetsApplyButton.doClick());
      // This Apply warns that the unit must be restarted, and all four settings reach the server.
      assertTrue(warning.get().startsWith("The unit must be restarted"));
      assertEquals("_none_", switchProp("SYSTEM_HOSTNAME"));
      assertEquals("127.0.0.2", switchProp("SYSTEM_IP_ADDRESS"));
      assertEquals("255.255.0.0", switchProp("SYSTEM_SUBNET_MASK"));
      assertEquals("127.0.0.3", switchProp("SYSTEM_GATEWAY_IP"));
      // after the restart command nothing more is sent
      edt(() -> applet.EchoChckBox.doClick());
      assertEquals("OFF", switchProp("SERIAL_PORT_1_ECHO"));
   }

   @Test
   public void serialPortBaudAndEcho() throws Exception {
      edt(() -> {
         // Both controls take effect without any Apply step.
         applet.BaudRateBox.setSelectedItem("38400");
         applet.EchoChckBox.doClick();
      });
      assertEquals("38400", switchProp("SERIAL_PORT_1_BAUD_RATE"));
      assertEquals("ON", switchProp("SERIAL_PORT_1_ECHO"));
   }

   @Test
   public void terminalLogsEachCommandAndReply() throws Exception {
      // Output 8 and input 5.
      clickCell(8, 5);
      String log = onEdt(() -> find(applet.CmdTerminal.getContentPane(), JTextArea.class, null).getText());
      // A click sends outen for the output and then outsrc. Send logs each line and then its
      // reply, which starts with the same line, so each line appears twice in a row.
      assertTrue(log.contains("outen 8 ON\nouten 8 ON\n"));
      assertTrue(log.contains("outsrc 8 5\noutsrc 8 5\n"));
      // The log also holds a switchprop reply that shows output 8 on input 5, so the click was
      // followed by a read of the switch properties.
      assertTrue(log.contains("SWITCH_OUTPUT_ROUTNG=1 2 3 4 5 6 0 5"));
   }
}
