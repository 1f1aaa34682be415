package zenmefen.runtime.aspect;

import java.util.Vector;

/**
 * A node of a hook's pointcut tree.
 */
public abstract class PCutpointConstructorApplicationDesignator {

	private Vector pointcuts = new Vector();

	protected PCutpointConstructorApplicationDesignator(PCutpointConstructorApplicationDesignator[] children) {
		for (int i = 0; i < children.length; i++)
			pointcuts.add(children[i]);
	}

	/**
	 * The child nodes of this node.
	 */
	public Vector allPointcuts() {
		return pointcuts;
	}
}
