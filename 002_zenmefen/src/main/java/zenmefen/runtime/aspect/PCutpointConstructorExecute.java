package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;

/**
 * execution(m): the execution of a method of the hook constructor's parameter m.
 */
public class PCutpointConstructorExecute extends PCutpointConstructorApplicationDesignator {

	private String calledMethod;

	/**
	 * @param calledMethod the position of the parameter among the constructor's parameters
	 */
	public PCutpointConstructorExecute(String calledMethod) {
		super(new PCutpointConstructorApplicationDesignator[0]);
		this.calledMethod = calledMethod;
	}

	public String getCalledMethod() {
		return calledMethod;
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		// Depends only on the joinpoint's signature, so it answers the same whether staticOnly or
		// not, and never MAYBE.
		return matches(signatures, calledMethod, jp.getSignature()) ? TRUE : FALSE;
	}
}
