/*
 * Hook instances of a connector in order; generate() emits a field and a registration for each, in
 * this order.
 */
package zenmefen.tools.connectorparser;

import java.util.Vector;

public class PCutpointDeclarations {

	private Vector elements = new Vector();

	public void add(Object o) {
		elements.add(o);
	}

	public PCutpointDeclaration getCutpointDeclarations(int i) {
		return (PCutpointDeclaration) elements.elementAt(i);
	}

	public int getCutpointDeclarationsSize() {
		return elements.size();
	}
}
