package zenmefen.tools.aspectparser;

import java.util.Vector;

/**
 * The hooks of a parsed aspect, in their order.
 */
public class PCutpoints {

	/**
	 * Kept in the order of the file.
	 */
	private Vector cutpoints = new Vector();

	public void addCutpoint(PCutpoint c) {
		cutpoints.add(c);
	}

	public PCutpoint getCutpoint(int i) {
		return (PCutpoint) cutpoints.elementAt(i);
	}

	public int getCutpointsSize() {
		return cutpoints.size();
	}
}
