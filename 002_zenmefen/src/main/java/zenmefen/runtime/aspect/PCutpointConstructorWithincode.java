package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.RuntimeContext;

/**
 * withincode(m): the advised method is called from (the trapped method below it on this thread's
 * stack is) a method of parameter m.
 */
public class PCutpointConstructorWithincode extends PCutpointConstructorApplicationDesignator {

	private String calledMethod;

	public PCutpointConstructorWithincode(String calledMethod) {
		super(new PCutpointConstructorApplicationDesignator[0]);
		this.calledMethod = calledMethod;
	}

	public String getCalledMethod() {
		return calledMethod;
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		// The caller is known only at run time, so the static pass gives MAYBE. A null caller
		// signature gives FALSE.
		if (staticOnly) return MAYBE;
		return matches(signatures, calledMethod, RuntimeContext.getCallerSignature()) ? TRUE : FALSE;
	}

	public boolean isDynamic() {
		return true;
	}
}
