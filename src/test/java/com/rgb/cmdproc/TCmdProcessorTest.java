/*
 * Tests ProofedTCmdProcessor over HTTP. Against SwitchStandIn's server it checks which queued
 * commands are sent and which replies are kept. Against a socket that never answers, it checks the
 * two log lines that a read timeout gives.
 */
package com.rgb.cmdproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import switchstandin.SwitchStandIn;

public class TCmdProcessorTest {
   private static final int[] IDS = {171, 172};
   private static final String[] NAMES = {"switchprop", "outsrc"};

   private static ProofedTCmdProcessor processor(int port) {
      ProofedTCmdProcessor p = new ProofedTCmdProcessor(IDS, NAMES, 500);
      p.SetBasePath("http://localhost:" + port + SwitchStandIn.FORM_PATH);
      return p;
   }

   @Test
   public void unknownIdIsNotSentAndDisabledCommSendsNothing() throws Exception {
      SwitchStandIn standIn = new SwitchStandIn();
      HttpServer server = standIn.Start(0);
      try {
         ProofedTCmdProcessor p = processor(server.getAddress().getPort());
         // Id 99 is not in IDS, so its null line is skipped and reply 1 is null, while reply 2
         // belongs to the outsrc command.
         p.AddTCommand(0, 99, "2 4");
         p.AddTCommand(0, 172, "2 4");
         p.CmdExecute();
         assertNull(p.GetRespLine(1));
         assertEquals("outsrc 2 4", p.GetRespLine(2));
         assertNull(p.GetRespLine(3));
         // With communication off, outsrc 2 5 is never sent, so output 2 still shows input 4 from
         // the first command.
         p.SetCommEnabled(false);
         p.AddTCommand(0, 172, "2 5");
         p.CmdExecute();
         assertNull(p.GetRespLine(1));
         assertTrue(standIn.Execute("switchprop").contains("SWITCH_OUTPUT_ROUTNG=1 4 3 4 5 6 0 0"));
      }
      finally {
         server.stop(0);
      }
   }

   @Test
   public void missingReplyIsAnErrorUnlessForcedAbortIsOn() throws Exception {
      // The backlog completes the connection without any accept call, so each request gets no
      // reply and its read times out after 500 ms.
      try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
         ProofedTCmdProcessor p = processor(silent.getLocalPort());
         SimTerminal[] term = new SimTerminal[1];
         SwingUtilities.invokeAndWait(() -> term[0] = new SimTerminal(getClass(), "images/", "log", p));
         p.SetLogPipe(term[0]);
         p.AddTCommand(0, 171, null);
         p.CmdExecute();
         p.SetForcedAbortEnabled(true);
         p.AddTCommand(0, 172, "1 1");
         p.CmdExecute();
         assertNull(p.GetRespLine(1));
         // The terminal's content pane holds one scroll pane whose view is the log area.
         JTextArea log = (JTextArea) ((JScrollPane) term[0].getContentPane().getComponent(0)).getViewport().getView();
         assertTrue(log.getText().contains("Error: no reply to switchprop"));
         assertTrue(log.getText().contains("(no reply to outsrc 1 1: given up)"));
         term[0].dispose();
      }
   }
}
