/*
 * Explicit advice executions of a connector; order() scans all of them for each hook instance,
 * matching by name.
 */
package zenmefen.tools.connectorparser;

import java.util.Vector;

public class PCutpointExecutions {

	private Vector elements = new Vector();

	public void add(Object o) {
		elements.add(o);
	}

	public PCutpointExecution getCutpointExecution(int i) {
		return (PCutpointExecution) elements.elementAt(i);
	}

	public int getCutpointExecutionsSize() {
		return elements.size();
	}
}
