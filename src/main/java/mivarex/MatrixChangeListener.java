package mivarex;

/**
 * Told by RoutingMatrix of each click on a cell; output and input numbers are 1-based.
 */
public interface MatrixChangeListener {
   void OutputRoutingChanged(int output, int input);

   void OutputLineSetEnabled(int output, boolean fEnabled);
}
