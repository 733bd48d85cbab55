package com.rgb.cmdproc;

/**
 * The command processor whose command ids are checked against a table: ids[i] is sent as the
 * serial command names[i], and an id that is not in the table is not sent.
 */
public class ProofedTCmdProcessor extends TCmdProcessor {
   private final int[] CmdIDs;
   private final String[] CmdNames;

   public ProofedTCmdProcessor(int[] ids, String[] names, int time_out) {
      super(time_out);
      CmdIDs = ids;
      CmdNames = names;
   }

   protected String GetCmdName(int id) {
      for (int i = 0; (i < CmdIDs.length) && (i < CmdNames.length); i++) {
         if (CmdIDs[i] == id) return CmdNames[i];
      }
      return null;
   }
}
