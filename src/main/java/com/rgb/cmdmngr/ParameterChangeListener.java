package com.rgb.cmdmngr;

/**
 * Takes each parameter that a control changes and sends it to the unit.
 */
public interface ParameterChangeListener {
   String ParameterChanged(int reinitLevel, int compId, int parId, Object value);

   void CurrentWindowChanged(int Panel_Id);
}
