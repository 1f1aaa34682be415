package zenmefen.runtime.aspect;

/**
 * call(m): a call of a method of the hook constructor's parameter m. Methods are trapped at the
 * callee, so this matches like execution(m).
 */
public class PCutpointConstructorCall extends PCutpointConstructorExecute {

	/**
	 * @param calledMethod the position of the parameter among the constructor's parameters
	 */
	public PCutpointConstructorCall(String calledMethod) {
		// Overrides nothing: call(m) evaluates exactly like execution(m).
		super(calledMethod);
	}
}
