package zenmefen.tools.connectorparser;

/**
 * A refinement could not be generated, for example for a method the hook does not declare
 * refinable.
 */
public class RefinableMethodGenerationFailed extends Exception {

	/**
	 * Only the two-argument constructor sets it; the other leaves 0.
	 */
	private int line = 0;

	public RefinableMethodGenerationFailed(String message) {
		super(message);
	}

	public RefinableMethodGenerationFailed(String message, int line) {
		super(message);
		this.line = line;
	}

	/**
	 * The source line of the method at fault, 0 when unknown.
	 */
	public int getLine() {
		return line;
	}
}
