package com.rgb.cmdmngr;

import com.rgb.cmdproc.TCmdProcessor;

import java.util.Properties;

/**
 * Sends parameters of one unit through its command processor and keeps the unit's system
 * properties.
 */
public class CmdManager {
   protected TCmdProcessor pCmdProcessor;
   /** While set, a property that cannot be found is reported on the console. */
   protected boolean fCtrMsg;
   protected Properties SystemProperties = new Properties();
   private final int UnitNum;

   public CmdManager(TCmdProcessor cmd_processor, int unit_num) {
      pCmdProcessor = cmd_processor;
      UnitNum = unit_num;
   }

   public TCmdProcessor GetCmdProcessor() {
      return pCmdProcessor;
   }

   public String GetSystemPropertyStr(String PrpName) {
      String str = SystemProperties.getProperty(PrpName);
      if ((str == null) && fCtrMsg) System.out.println("Error: Can not get " + PrpName + " property");
      return (str == null) ? "" : str;
   }

   /**
    * Sends the parameter for one component: the component number, then the argument if any.
    */
   public String SetParam(int parId, int compId, String arg) {
      return SetParam(parId, (arg == null) ? String.valueOf(compId) : compId + " " + arg);
   }

   /**
    * Sends the parameter and returns the unit's reply, or null when none came.
    */
   public String SetParam(int parId, String arg) {
      pCmdProcessor.AddTCommand(UnitNum, parId, arg);
      pCmdProcessor.CmdExecute();
      return pCmdProcessor.GetRespLine(1);
   }

   /**
    * The argument as the unit takes it: null stays null, a Boolean becomes ON or OFF, anything
    * else its text.
    */
   public static String TCmdArgumentParser(Object value) {
      if (value == null) return null;
      if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? "ON" : "OFF";
      return value.toString();
   }
}
