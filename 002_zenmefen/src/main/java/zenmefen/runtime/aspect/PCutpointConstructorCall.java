package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;

/**
 * call(m): a call of a method of the hook constructor's parameter m. Methods are trapped at the
 * callee, so this matches like execution(m).
 */
public class PCutpointConstructorCall extends PCutpointConstructorApplicationDesignator {

	private String calledMethod;

	/**
	 * @param calledMethod the position of the parameter among the constructor's parameters
	 */
	public PCutpointConstructorCall(String calledMethod) {
		super(new PCutpointConstructorApplicationDesignator[0]);
		this.calledMethod = calledMethod;
	}

	public String getCalledMethod() {
		return calledMethod;
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		return matches(signatures, calledMethod, jp.getSignature()) ? TRUE : FALSE;
	}
}
