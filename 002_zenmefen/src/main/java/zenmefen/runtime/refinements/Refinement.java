package zenmefen.runtime.refinements;

import zenmefen.runtime.aspect.ZenmefenHook;

/**
 * The base of a hook's generated _Zenmefen_Refinement (its refinable methods, running the
 * default bodies) and so of every refinement: a connector's implementations for one hook
 * instance and the refining classes (.ref) for the instances of a hook type.
 */
public abstract class Refinement {

	/**
	 * The hook instance this refinement refines.
	 */
	public abstract ZenmefenHook _Zenmefen_getHook();
}
