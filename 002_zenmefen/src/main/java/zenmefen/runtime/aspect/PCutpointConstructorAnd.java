/*
 * Three-valued AND of two pointcut nodes, used when a hook's pointcut tree is evaluated.
 */
package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;

/**
 * a && b
 */
public class PCutpointConstructorAnd extends PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorAnd(PCutpointConstructorApplicationDesignator a, PCutpointConstructorApplicationDesignator b) {
		super(new PCutpointConstructorApplicationDesignator[] { a, b });
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		int a = child(0).evaluate(signatures, jp, staticOnly);
		// FALSE on the left decides, so the right child is not evaluated.
		if (a == FALSE) return FALSE;
		int b = child(1).evaluate(signatures, jp, staticOnly);
		if (b == FALSE) return FALSE;
		// MAYBE wins unless both are TRUE: TRUE && MAYBE gives MAYBE, since the dynamic part may
		// still fail.
		return a == TRUE && b == TRUE ? TRUE : MAYBE;
	}
}
