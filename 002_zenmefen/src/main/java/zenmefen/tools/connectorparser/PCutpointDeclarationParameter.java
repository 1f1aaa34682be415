/*
 * Ordered list of the signatures of one hook-instance parameter, read back by index up to its
 * size.
 */
package zenmefen.tools.connectorparser;

import java.util.Vector;

public class PCutpointDeclarationParameter {

	private Vector elements = new Vector();

	public void add(Object o) {
		elements.add(o);
	}

	public PCutpointDeclarationParameterInput getCutpointDeclarationParameterInput(int i) {
		// An added element that is not a signature input throws ClassCastException here.
		return (PCutpointDeclarationParameterInput) elements.elementAt(i);
	}

	public int getCutpointDeclarationParameterInputSize() {
		return elements.size();
	}
}
