package zenmefen.runtime.aspect;

import java.util.Hashtable;
import java.util.Vector;

import zenmefen.runtime.MethodJoinpoint;

/**
 * A node of a hook's pointcut tree.
 */
public abstract class PCutpointConstructorApplicationDesignator {

	// results of evaluate: MAYBE when only the static part is asked and the dynamic part decides
	public static final int FALSE = 0;
	public static final int TRUE = 1;
	public static final int MAYBE = 2;

	/**
	 * Children in constructor order; And and Or read child(0) and child(1).
	 */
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

	/**
	 * Evaluates this node for a trapped joinpoint.
	 * @param signatures "k" -> the ISignatureMatcher of the k-th hook constructor parameter
	 * @param staticOnly cflow and withincode give MAYBE (the result can then be cached)
	 */
	public abstract int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly);

	/**
	 * True when the result depends on more than the trapped method's signature.
	 */
	public boolean isDynamic() {
		// A node is dynamic when any descendant is; the cflow and withincode leaves override this
		// to true.
		for (int i = 0; i < pointcuts.size(); i++)
			if (((PCutpointConstructorApplicationDesignator) pointcuts.elementAt(i)).isDynamic()) return true;
		return false;
	}

	protected PCutpointConstructorApplicationDesignator child(int i) {
		return (PCutpointConstructorApplicationDesignator) pointcuts.elementAt(i);
	}

	protected static boolean matches(Hashtable signatures, String position, String signature) {
		// A null signature never matches, and neither does a position missing from signatures.
		if (signature == null) return false;
		ISignatureMatcher m = (ISignatureMatcher) signatures.get(position);
		return m != null && m.matches(signature);
	}
}
