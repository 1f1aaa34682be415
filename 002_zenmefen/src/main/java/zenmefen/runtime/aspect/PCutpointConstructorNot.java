/*
 * Three-valued negation of one pointcut node.
 */
package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;

/**
 * !a
 */
public class PCutpointConstructorNot extends PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorNot(PCutpointConstructorApplicationDesignator a) {
		super(new PCutpointConstructorApplicationDesignator[] { a });
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		int a = child(0).evaluate(signatures, jp, staticOnly);
		// An undecided child stays undecided: negating MAYBE, e.g. a cflow asked with staticOnly,
		// cannot settle the result statically.
		if (a == MAYBE) return MAYBE;
		return a == TRUE ? FALSE : TRUE;
	}
}
