package zenmefen.tools.connectorparser;

import java.util.Iterator;

import zenmefen.util.generators.ClassGenerator;

/**
 * Generates the refinement class of the refinable methods a connector implements for one hook
 * instance.
 */
public class RefinableImplGenerator {

	private ClassGenerator connectorClass;

	public RefinableImplGenerator(ClassGenerator connectorClass) {
		this.connectorClass = connectorClass;
	}

	/**
	 * Returns the refinement class, or null when there are no implementations.
	 */
	public ClassGenerator generateAbstractMethodImplemenations(String hookName, Iterator methods, String hookClassName)
			throws RefinableMethodGenerationFailed {
		if (!methods.hasNext()) return null;
		throw new RefinableMethodGenerationFailed("refinable methods are not available yet");
	}
}
