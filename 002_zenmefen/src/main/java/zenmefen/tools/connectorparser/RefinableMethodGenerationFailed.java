package zenmefen.tools.connectorparser;

/**
 * A refinement could not be generated, for example for a method the hook does not declare
 * refinable.
 */
public class RefinableMethodGenerationFailed extends Exception {

	public RefinableMethodGenerationFailed(String message) {
		super(message);
	}
}
