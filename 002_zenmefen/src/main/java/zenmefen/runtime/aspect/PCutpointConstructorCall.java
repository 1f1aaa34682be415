package zenmefen.runtime.aspect;

/**
 * call(m): a call of a method of the hook constructor's parameter m.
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
}
