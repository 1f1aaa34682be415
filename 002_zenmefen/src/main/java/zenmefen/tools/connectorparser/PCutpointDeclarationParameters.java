/*
 * Ordered parameters of one hook instance; visiting() walks each parameter, then each of its
 * signatures.
 */
package zenmefen.tools.connectorparser;

import java.util.Vector;

public class PCutpointDeclarationParameters {

	private Vector elements = new Vector();

	public void add(Object o) {
		elements.add(o);
	}

	public PCutpointDeclarationParameter getCutpointDeclarationParameter(int i) {
		// An index out of range throws ArrayIndexOutOfBoundsException.
		return (PCutpointDeclarationParameter) elements.elementAt(i);
	}

	public int getCutpointDeclarationParametersSize() {
		return elements.size();
	}
}
