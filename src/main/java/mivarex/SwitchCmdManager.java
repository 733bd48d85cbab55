/*
 * Runs numbered commands on the shared command processor for a video switch and turns the replies
 * into Properties or string arrays. Each query queues commands with AddTCommand, runs them with
 * one CmdExecute, then reads the reply by line number. Switch settings loaded into
 * SwitchProperties by a Read method are served later by the getters. Until a Read method has run,
 * the getters return "" or 0. They print an error when a key is missing and fCtrMsg is set.
 */
package mivarex;

import com.rgb.cmdmngr.CmdManager;
import com.rgb.cmdproc.TCmdProcessor;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class SwitchCmdManager extends CmdManager {
    
////////////////////////////////////////////////////////////////////////
//
//                             CONSTANTS
//    
////////////////////////////////////////////////////////////////////////
    public static final String PRM_SWITCH_MATRIX_SIZE = "SWITCH_MATRIX_SIZE";
    public static final String PRM_SWITCH_OUTPUT_ROUTNG = "SWITCH_OUTPUT_ROUTNG";
    public static final String PRM_SWITCH_INPUT_STATUS = "SWITCH_INPUT_STATUS";
    /**
     * The "#" in these key names is replaced by a line number in the two-argument
     * GetSwitchPropertyStr; for example SWITCH_INPUT#_NAME with 3 becomes SWITCH_INPUT3_NAME.
     */
    public static final String PRM_SWITCH_INPUT_NAME = "SWITCH_INPUT#_NAME";
    public static final String PRM_SWITCH_OUTPUT_NAME = "SWITCH_OUTPUT#_NAME";
    public static final String PRM_SWITCH_INPUT_EDID_MODE = "SWITCH_INPUT_EDID_MODE";
    public static final String PRM_SWITCH_OUTPUT_EDID_MODE = "SWITCH_OUTPUT_EDID_MODE";
    public static final String PRM_SWITCH_INPUT_EDID_PRIORITY = "SWITCH_INPUT_EDID_PRIORITY";
    public static final String SWITCH_OUTPUT_EMUL_EDID = "SWITCH_OUTPUT_EMUL_EDID";
    public static final String SWITCH_INPUT_FIXED_EDID = "SWITCH_INPUT_FIXED_EDID";
        
    /**
     * Properties.load adds and overwrites keys but does not clear earlier ones, so keys from an
     * older read remain.
     */
    protected Properties SwitchProperties = new Properties();        
    
    /**
     * Name given to EDID list rows whose line has fewer than four tokens.
     */
    public final static String EMPTY_STR = "<empty>";

    public SwitchCmdManager(TCmdProcessor pCmdProcessor)
    {
        super(pCmdProcessor, 0);
        // Turns on the error printing in the GetSwitchPropertyStr methods.
        fCtrMsg = true;
    }
    
    public void ReadAllProperties()
    {
            pCmdProcessor.AddTCommand(0,171,null);  
            pCmdProcessor.AddTCommand(0,107,null);  
            pCmdProcessor.CmdExecute();
            try{
                SwitchProperties.load(new ByteArrayInputStream(pCmdProcessor.GetRespLine(1).getBytes()));
                SystemProperties.load(new ByteArrayInputStream(pCmdProcessor.GetRespLine(2).getBytes()));
            }catch(Exception e)
            {
                    // A failure is only printed, so properties loaded before it stay in place.
                    System.out.println("Read all properties: parsing exception: " + e.getMessage());
            }               
    }
    
    public String[][] GetEDIDList()
    {
        // Rows not reached stay null; a reply with more than 101 lines overflows the array and the
        // catch makes the method return null.
        String [][] em_list = new String[100][3]; 
        try{
            pCmdProcessor.AddTCommand(0, 187, "all");
            pCmdProcessor.CmdExecute();
            String [] emlist = pCmdProcessor.GetRespBufNLR(1);
            // The first two reply lines are skipped, so row i-2 holds line i.
            for(int i = 2; i < emlist.length; i++){
                StringTokenizer st = new StringTokenizer(emlist[i]," ");
                if(st.countTokens() >= 4){
                    st.nextToken();//skip counter
                    // A line "5 on off Mode A" gives row {"Mode A", "on", "off"}: the counter is
                    // dropped, and all tokens after the third are joined with single spaces as the
                    // name.
                    em_list[i-2][1] = st.nextToken();//take mode status
                    em_list[i-2][2] = st.nextToken(); //emul. status
                    em_list[i-2][0] = "";
                    for(;;){
                        em_list[i-2][0] += st.nextToken(); //take mode name
                        if(st.hasMoreTokens()){
                            em_list[i-2][0] += " "; //add name delimiter and next part of name
                        }else{
                            break;
                        }//if(st.hasMoreTokens()){
                    }//for(;;){
                }else{
                    // Lines with fewer than four tokens are kept as placeholder rows, so row
                    // positions still match reply lines.
                    em_list[i-2][0] = EMPTY_STR;
                    em_list[i-2][1] = "";
                    em_list[i-2][2] = "";
                }//if(st.countTokens() >= 4){                            
            }//for(int i = 2; i < emlist.length; i++){                    
        }catch(Exception e)
        {
            System.out.println("Error parsing EDID list" + e.getMessage());
            em_list = null;
        }//try{
        return(em_list);
    }//public String[][] GetEDIDList
    
    public String[] GetPresetRoutes()
    {
            pCmdProcessor.AddTCommand(0, 177, null);
            pCmdProcessor.CmdExecute();
            // The reply lines are returned without parsing.
            return(pCmdProcessor.GetRespBufNLR(1));            
    }        
    
    public String[] GetPresetNames()
    {
            pCmdProcessor.AddTCommand(0, 176, null);
            pCmdProcessor.CmdExecute();
            return(pCmdProcessor.GetRespBufNLR(1));            
    }            
    
    public void ReadSwitchProperties()
    {
            pCmdProcessor.AddTCommand(0,171,null);
            pCmdProcessor.CmdExecute();
            try{
                SwitchProperties.load(new ByteArrayInputStream(pCmdProcessor.GetRespLine(1).getBytes()));  
            }catch(Exception e)
            {
                    System.out.println("Read Switch Properties: parsing exception");
            }                
    }
    
    public int GetSwitchProperty(String PrpName)
    {
            int pval = 0;
            try{
                // A missing key yields "", which parseInt rejects, so the result is 0; a
                // non-numeric stored value also gives 0.
                pval = Integer.parseInt(GetSwitchPropertyStr(PrpName));
            }catch(Exception e){
            };
            return(pval);
    }
    
    public String GetSwitchPropertyStr(String PrpName,int PrpNum)
    {
            // \x23 is '#', and only its first occurrence is replaced by PrpNum.
            String str = SwitchProperties.getProperty(PrpName.replaceFirst("\\x23",String.valueOf(PrpNum)));
            if(str == null){
                if(fCtrMsg) System.out.println("Error: Can not get " + PrpName + " property for line number: " + PrpNum);
                str = "";
            }
            return(str);        
    }
    
    public String GetSwitchPropertyStr(String PrpName)
    {
            String str = SwitchProperties.getProperty(PrpName);
            if(str == null){
                if(fCtrMsg) System.out.println("Error: Can not get " + PrpName + " property");
                str = "";
            }
            return(str);        
    }

    
}
