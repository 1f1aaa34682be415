package zenmefen.runtime.refinements;

import java.util.Vector;

/**
 * Keeps the refinements the connectors register (refinable methods are not run through it yet).
 */
public class RefinementManager {

	private static RefinementManager instance = new RefinementManager();

	private Vector refinements = new Vector();

	public static RefinementManager getInstance() {
		return instance;
	}

	public void registerRefinement(Object refinement) {
		refinements.add(refinement);
	}

	public Vector getRefinements() {
		return refinements;
	}
}
