/*
 * Stand-in for the DVI matrix switch, a device that is not rebuilt here. A small HTTP server on
 * localhost that keeps the switch's state in memory (8 inputs, 8 outputs, presets, 100 EDID slots,
 * a monitor on each output, network settings, serial port, system information), carries out the
 * serial commands that the control panel posts to its form handler, and serves the applet's jar
 * and a JNLP file for the applet host.
 *
 * Start: java -cp target/linxdvi.jar switchstandin.SwitchStandIn PORT
 * then:  javaws -Xnofork http://localhost:PORT/linxdvi.jnlp
 */
package switchstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.IntFunction;

public class SwitchStandIn {
   public static final String FORM_PATH = "/goform/DVS1650GoForm/DVS1650GoForm";
   public static final String JAR_NAME = "linxdvi.jar";
   public static final String JNLP_NAME = "linxdvi.jnlp";
   static final int SIZE = 8, PRESETS = 8, SLOTS = 100;
   static final String NONAME = "\"\"";
   static final String[] BAUD_RATES = {"9600", "19200", "38400", "57600", "115200"};

   // Ports, presets and outputs are counted from 1: index 0 of these arrays is not used.
   private final int[] Source = new int[SIZE + 1];
   private final boolean[] OutEnabled = new boolean[SIZE + 1];
   private final boolean[] Signal = new boolean[SIZE + 1];
   private final String[] InName = new String[SIZE + 1], OutName = new String[SIZE + 1];
   private final String[] InEdidMode = new String[SIZE + 1], InPriority = new String[SIZE + 1];
   private final String[] OutEdidMode = new String[SIZE + 1];
   private final int[] InFixedEdid = new int[SIZE + 1], OutEmulEdid = new int[SIZE + 1];
   /** The display ID of the monitor on each output: manufacturer, code, name. */
   private final String[][] Monitor = new String[SIZE + 1][];
   /** EDID slots from 0: manufacturer, code, name, custom name or null; null for an empty slot. */
   private final String[][] Slot = new String[SLOTS][];
   private final String[] PresetName = new String[PRESETS + 1];
   private final int[][] PresetRoute = new int[PRESETS + 1][SIZE + 1];
   private final Properties Sys = new Properties();

   public SwitchStandIn() {
      for (int n = 1; n <= SIZE; n++) {
         Source[n] = n;
         OutEnabled[n] = n <= 6;
         Signal[n] = n <= 5;
         InName[n] = NONAME;
         OutName[n] = NONAME;
         InEdidMode[n] = "D";
         InPriority[n] = "R";
         OutEdidMode[n] = "P";
         Monitor[n] = new String[] {"MON", String.format("0x%04X", 0x4000 + n), "Display " + n};
      }
      InName[1] = "Camera";
      OutName[1] = "Projector";
      for (int s = 0; s < 3; s++) {
         Slot[s] = new String[] {"MON", String.format("0x%04X", 0x4000 + s + 1), "Display " + (s + 1), null};
      }
      Arrays.fill(PresetName, NONAME);
      PresetName[1] = "Lecture";
      Arrays.fill(PresetRoute[1], 1);
      PresetRoute[2][1] = 2;
      try {
         Sys.load(new StringReader("SYSTEM_HOSTNAME=switch\nSYSTEM_IP_ADDRESS=127.0.0.1\n"
            + "SYSTEM_SUBNET_MASK=255.0.0.0\nSYSTEM_GATEWAY_IP=127.0.0.1\nSYSTEM_MODEL_NAME=DVI 8x8 stand-in\n"
            + "SYSTEM_FW_VERSION=1.00\nSYSTEM_SERIAL_NUMBER=SN000001\nSYSTEM_MAC_ADDR_HI=00a0c9\n"
            + "SYSTEM_MAC_ADDR_LO=0e1f2a\nSERIAL_PORT_1_BAUD_RATE=9600\nSERIAL_PORT_1_ECHO=OFF\n"
            + "SYSTEM_BOARD_TEMPERATURE=41.5\n"));
      }
      catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Carries out one command line and returns the reply: the data asked for, or the command as
    * it was carried out. A line that cannot be carried out throws and leaves the state as it was.
    */
   public synchronized String Execute(String line) {
      String[] w = line.trim().split("\\s+", 3);
      switch (w[0]) {
         case "switchprop": return SwitchProps();
         case "sysprop": return Store(Sys);
         case "listedid": OneOf(w[1], "all"); return EdidList();
         case "switchprstnames": return PresetNames();
         case "switchprstroutes": return PresetRoutes();
         case "sysrst": break;
         case "hostname": Sys.setProperty("SYSTEM_HOSTNAME", w[1].equals(NONAME) ? "_none_" : Word(w[1])); break;
         case "setipaddr": Sys.setProperty("SYSTEM_IP_ADDRESS", Address(w[1])); break;
         case "setipsubnet": Sys.setProperty("SYSTEM_SUBNET_MASK", Address(w[1])); break;
         case "setipgw": Sys.setProperty("SYSTEM_GATEWAY_IP", Address(w[1])); break;
         case "baud": Sys.setProperty("SERIAL_PORT_1_BAUD_RATE", OneOf(w[1], BAUD_RATES)); break;
         case "echo": Sys.setProperty("SERIAL_PORT_1_ECHO", OneOf(w[1], "ON", "OFF")); break;
         case "recallpreset": Recall(Num(w[1], 1, PRESETS)); break;
         default: ExecutePort(w[0], w[1], (w.length > 2) ? w[2] : null);
      }
      return line.trim();
   }

   /** The commands that name a port, a preset or an EDID slot before their argument. */
   private void ExecutePort(String cmd, String num, String arg) {
      switch (cmd) {
         case "outsrc": Source[Num(num, 1, SIZE)] = Num(arg, 1, SIZE); break;
         case "outen": OutEnabled[Num(num, 1, SIZE)] = OneOf(arg, "ON", "OFF").equals("ON"); break;
         case "signal": Signal[Num(num, 1, SIZE)] = OneOf(arg, "ON", "OFF").equals("ON"); break;
         case "namein": InName[Num(num, 1, SIZE)] = Objects.requireNonNull(arg); break;
         case "nameout": OutName[Num(num, 1, SIZE)] = Objects.requireNonNull(arg); break;
         case "edidmode": InEdidMode[Num(num, 1, SIZE)] = OneOf(arg, "DYNAMIC", "FIXED").substring(0, 1); break;
         case "edidpriority": InPriority[Num(num, 1, SIZE)] = OneOf(arg, "MINRES", "OUTNUM").equals("MINRES") ? "R" : "N"; break;
         case "loadfixededid": InFixedEdid[Num(num, 1, SIZE)] = Num(arg, 0, SLOTS); break;
         case "displaymode": OutEdidMode[Num(num, 1, SIZE)] = OneOf(arg, "PASS", "EMU").equals("PASS") ? "P" : "E"; break;
         case "loademulateedid": OutEmulEdid[Num(num, 1, SIZE)] = Num(arg, 0, SLOTS); break;
         case "CONFIRMEDIDTIMINGSAVE": {
            int s = Num(num, 0, SLOTS - 1);
            String[] id = Monitor[Num(arg, 1, SIZE)];
            Slot[s] = new String[] {id[0], id[1], id[2], null};
            break;
         }
         case "CONFIRMEDIDTIMINGDELETE": Slot[Num(num, 0, SLOTS - 1)] = null; break;
         case "nameedid": {
            String[] slot = Slot[Num(num, 1, SLOTS) - 1];
            slot[3] = arg.equals(NONAME) ? null : arg;
            break;
         }
         case "namepreset": PresetName[Num(num, 1, PRESETS)] = Objects.requireNonNull(arg); break;
         case "CONFIRMPDELONEORALLOUTPUT": {
            int[] route = PresetRoute[Num(num, 1, PRESETS)];
            if (arg.equals("ALL")) Arrays.fill(route, 0);
            else route[Num(arg, 1, SIZE)] = 0;
            break;
         }
         case "CONFIRMPSAVEONEOUTPUT": {
            String[] io = arg.split("\\s+");
            PresetRoute[Num(num, 1, PRESETS)][Num(io[1], 1, SIZE)] = Num(io[0], 1, SIZE);
            break;
         }
         case "CONFIRMPDELONEPRESETALL": {
            int p = Num(num, 1, PRESETS);
            PresetName[p] = NONAME;
            Arrays.fill(PresetRoute[p], 0);
            break;
         }
         default: throw new IllegalArgumentException("unknown command " + cmd);
      }
   }

   private void Recall(int p) {
      for (int o = 1; o <= SIZE; o++) {
         OutEnabled[o] = PresetRoute[p][o] > 0;
         if (OutEnabled[o]) Source[o] = PresetRoute[p][o];
      }
   }

   private String SwitchProps() {
      Properties p = new Properties();
      p.setProperty("SWITCH_MATRIX_SIZE", String.valueOf(SIZE));
      for (int n = 1; n <= SIZE; n++) {
         p.setProperty("SWITCH_INPUT" + n + "_NAME", InName[n]);
         p.setProperty("SWITCH_OUTPUT" + n + "_NAME", OutName[n]);
      }
      p.setProperty("SWITCH_OUTPUT_ROUTNG", Row(n -> OutEnabled[n] ? Source[n] : 0));
      p.setProperty("SWITCH_INPUT_STATUS", Row(n -> Signal[n] ? 1 : 0));
      p.setProperty("SWITCH_INPUT_EDID_MODE", Row(n -> InEdidMode[n]));
      p.setProperty("SWITCH_INPUT_FIXED_EDID", Row(n -> InFixedEdid[n]));
      p.setProperty("SWITCH_INPUT_EDID_PRIORITY", Row(n -> InPriority[n]));
      p.setProperty("SWITCH_OUTPUT_EDID_MODE", Row(n -> OutEdidMode[n]));
      p.setProperty("SWITCH_OUTPUT_EMUL_EDID", Row(n -> OutEmulEdid[n]));
      return Store(p);
   }

   /** The value of each port from 1 to SIZE, space-separated. */
   private static String Row(IntFunction<Object> value) {
      StringJoiner row = new StringJoiner(" ");
      for (int n = 1; n <= SIZE; n++) row.add(String.valueOf(value.apply(n)));
      return row.toString();
   }

   private String EdidList() {
      StringBuilder sb = new StringBuilder("EDID list\nNo. Mfr Code Name\n");
      for (int s = 0; s < SLOTS; s++) {
         sb.append(s + 1);
         if (Slot[s] != null) {
            sb.append(' ').append(Slot[s][0]).append(' ').append(Slot[s][1]).append(' ')
               .append((Slot[s][3] != null) ? Slot[s][3] : Slot[s][2]);
         }
         sb.append('\n');
      }
      return sb.toString();
   }

   private String PresetNames() {
      return String.join("\n", Arrays.asList(PresetName).subList(1, PRESETS + 1)) + "\n";
   }

   private String PresetRoutes() {
      StringBuilder sb = new StringBuilder();
      for (int p = 1; p <= PRESETS; p++) {
         int[] route = PresetRoute[p];
         sb.append(PresetName[p]).append(" . ").append(Row(o -> route[o])).append('\n');
      }
      return sb.toString();
   }

   private static String Store(Properties p) {
      StringWriter sw = new StringWriter();
      try {
         p.store(sw, null);
      }
      catch (IOException e) {
         throw new IllegalStateException(e);
      }
      return sw.toString();
   }

   private static int Num(String s, int lo, int hi) {
      int n = Integer.parseInt(s);
      if ((n < lo) || (n > hi)) throw new IllegalArgumentException("out of range: " + s);
      return n;
   }

   private static String OneOf(String s, String... allowed) {
      if (!Arrays.asList(allowed).contains(s)) throw new IllegalArgumentException("not allowed: " + s);
      return s;
   }

   private static String Word(String s) {
      if (!s.matches("\\w+")) throw new IllegalArgumentException("not a host name: " + s);
      return s;
   }

   private static String Address(String s) {
      if (!s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
         throw new IllegalArgumentException("not an address: " + s);
      }
      return s;
   }

   /**
    * Starts the server on localhost at port (0 takes a free one).
    */
   public HttpServer Start(int port) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", this::Handle);
      server.start();
      return server;
   }

   private void Handle(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getPath();
      int code = 200;
      byte[] body;
      String type = "text/plain; charset=UTF-8";
      if (path.equals(FORM_PATH)) {
         String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         String line = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
         String reply;
         try {
            reply = Execute(line);
         }
         catch (RuntimeException e) {
            code = 400;
            reply = "ERROR " + line + ": " + e.getMessage();
         }
         body = reply.getBytes(StandardCharsets.UTF_8);
      }
      else if (path.equals("/" + JNLP_NAME)) {
         type = "application/x-java-jnlp-file";
         body = Jnlp(ex.getLocalAddress().getPort()).getBytes(StandardCharsets.UTF_8);
      }
      else if (path.equals("/" + JAR_NAME) && OwnJar() != null) {
         type = "application/java-archive";
         body = Files.readAllBytes(OwnJar().toPath());
      }
      else {
         code = 404;
         body = "not found".getBytes(StandardCharsets.UTF_8);
      }
      ex.getResponseHeaders().set("Content-Type", type);
      boolean head = ex.getRequestMethod().equals("HEAD");
      ex.sendResponseHeaders(code, head ? -1 : body.length);
      try (OutputStream out = ex.getResponseBody()) {
         if (!head) out.write(body);
      }
   }

   private static String Jnlp(int port) {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
         + "<jnlp spec=\"1.0+\" codebase=\"http://localhost:" + port + "/\" href=\"" + JNLP_NAME + "\">\n"
         + "  <information><title>DVI switch control panel</title><vendor>switch stand-in</vendor></information>\n"
         + "  <resources><j2se version=\"1.7+\"/><jar href=\"" + JAR_NAME + "\" main=\"true\"/></resources>\n"
         + "  <applet-desc name=\"LinxDVI\" main-class=\"mivarex.LinxDVI\" width=\"770\" height=\"400\"/>\n"
         + "</jnlp>\n";
   }

   /** The jar this class was loaded from, or null when it was not loaded from a jar. */
   private static File OwnJar() {
      try {
         File f = new File(SwitchStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
         return f.isFile() ? f : null;
      }
      catch (Exception e) {
         return null;
      }
   }

   public static void main(String[] args) throws IOException {
      int port = Integer.parseInt(args[0]);
      new SwitchStandIn().Start(port);
      System.out.println("Switch stand-in: http://localhost:" + port + "/" + JNLP_NAME);
   }
}
