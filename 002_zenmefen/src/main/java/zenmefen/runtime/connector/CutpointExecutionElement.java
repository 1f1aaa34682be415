package zenmefen.runtime.connector;

/**
 * Whether a hook instance runs one kind of advice, and its number in the connector's order.
 */
public class CutpointExecutionElement {

	private boolean enabled;
	/**
	 * HookElement adds its startID to this number to get the global advice number.
	 */
	private int executionNumber;

	public CutpointExecutionElement(boolean enabled, int executionNumber) {
		this.enabled = enabled;
		this.executionNumber = executionNumber;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getExecutionNumber() {
		return executionNumber;
	}

	/**
	 * A Java expression that rebuilds this element; the connector generator pastes it into the
	 * generated source.
	 */
	public String toString() {
		// Both values print as Java literals, so the text compiles as is: new
		// CutpointExecutionElement(true,3).
		return "new CutpointExecutionElement(" + enabled + "," + executionNumber + ")";
	}
}
