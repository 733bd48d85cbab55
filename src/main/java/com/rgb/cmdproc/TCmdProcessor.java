package com.rgb.cmdproc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues serial commands, posts each one to the unit's form handler over HTTP and keeps the
 * replies of the last execution. A subclass names the serial command of each command id.
 */
public abstract class TCmdProcessor {
   private final List<String> CmdQueue = new ArrayList<String>();
   private final List<String> RespBuf = new ArrayList<String>();
   private final int TimeOut;
   private String BasePath;
   private SimTerminal LogPipe;
   private boolean fCommEnabled = true;
   private boolean fForcedAbortEnabled = false;

   /**
    * time_out is how long, in ms, a command waits for its reply.
    */
   protected TCmdProcessor(int time_out) {
      TimeOut = time_out;
   }

   /**
    * The serial command name of a command id, or null when the id is unknown.
    */
   protected abstract String GetCmdName(int id);

   public void SetBasePath(String path) {
      BasePath = path;
   }

   public void SetLogPipe(SimTerminal terminal) {
      LogPipe = terminal;
   }

   public void SetCommEnabled(boolean fEnabled) {
      fCommEnabled = fEnabled;
   }

   public void SetForcedAbortEnabled(boolean fEnabled) {
      fForcedAbortEnabled = fEnabled;
   }

   /**
    * Queues one command line: the serial command name, then args when there are any. An unknown
    * id keeps its place in the queue but is never sent. This processor talks to one unit at its
    * base path, so unit names no other.
    */
   public void AddTCommand(int unit, int id, String args) {
      String name = GetCmdName(id);
      if (name == null) {
         Log("Error: unknown command id " + id);
      }
      else if (args != null) {
         name = name + " " + args;
      }
      CmdQueue.add(name);
   }

   /**
    * Sends the queued commands in order and keeps one reply for each; a command that is not sent
    * or gets no reply has null as its reply.
    */
   public void CmdExecute() {
      RespBuf.clear();
      for (String line : CmdQueue) {
         RespBuf.add((line == null) ? null : Send(line));
      }
      CmdQueue.clear();
   }

   /**
    * The reply to the n-th command of the last execution, counted from 1.
    */
   public String GetRespLine(int n) {
      return ((n < 1) || (n > RespBuf.size())) ? null : RespBuf.get(n - 1);
   }

   /**
    * The same reply as its lines, without the line ends.
    */
   public String[] GetRespBufNLR(int n) {
      String resp = GetRespLine(n);
      return (resp == null) ? null : resp.split("\r?\n");
   }

   private String Send(String line) {
      if (!fCommEnabled) return null;
      Log(line);
      try {
         HttpURLConnection con = (HttpURLConnection) new URL(BasePath).openConnection();
         con.setConnectTimeout(TimeOut);
         con.setReadTimeout(TimeOut);
         con.setDoOutput(true);
         try (OutputStream out = con.getOutputStream()) {
            out.write(("cmd=" + URLEncoder.encode(line, "UTF-8")).getBytes(StandardCharsets.UTF_8));
         }
         InputStream in = (con.getResponseCode() < 400) ? con.getInputStream() : con.getErrorStream();
         String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
         in.close();
         Log(reply);
         return reply;
      }
      catch (SocketTimeoutException e) {
         if (fForcedAbortEnabled) {
            Log("(no reply to " + line + ": given up)");
            return null;
         }
         Log("Error: no reply to " + line);
      }
      catch (IOException e) {
         Log("Error: " + line + ": " + e);
      }
      return null;
   }

   private void Log(String text) {
      if (LogPipe != null) LogPipe.Print(text);
      else System.out.println(text);
   }
}
