/*
 * Three-valued OR of two pointcut nodes.
 */
package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;

/**
 * a || b
 */
public class PCutpointConstructorOr extends PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorOr(PCutpointConstructorApplicationDesignator a, PCutpointConstructorApplicationDesignator b) {
		super(new PCutpointConstructorApplicationDesignator[] { a, b });
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		int a = child(0).evaluate(signatures, jp, staticOnly);
		// TRUE on the left decides, so the right child is not evaluated.
		if (a == TRUE) return TRUE;
		int b = child(1).evaluate(signatures, jp, staticOnly);
		if (b == TRUE) return TRUE;
		// FALSE only when both sides are FALSE; FALSE || MAYBE gives MAYBE, leaving the dynamic
		// part to decide.
		return a == FALSE && b == FALSE ? FALSE : MAYBE;
	}
}
