package zenmefen.runtime.refinements;

import java.util.Vector;

import zenmefen.runtime.aspect.ZenmefenHook;
import zenmefen.util.logging.Logger;

/**
 * Gives hook instances their refinements: the ones the connectors register for one hook
 * instance, else one made by a refining class (.ref) for the hook's type.
 */
public class RefinementManager {

	private static RefinementManager instance = new RefinementManager();

	// the refining classes the connector loader found
	private Vector refiningClasses = new Vector();

	public static RefinementManager getInstance() {
		return instance;
	}

	/**
	 * A connector's refinement of one hook instance: it wins over the refining classes.
	 */
	public void registerRefinement(Object refinement) {
		// The hook stores the refinement itself; nothing is kept here.
		Refinement r = (Refinement) refinement;
		r._Zenmefen_getHook()._Zenmefen_setRefinement(r);
	}

	/**
	 * A refining class, for the instances of the hook whose _Zenmefen_Refinement it extends; it
	 * replaces a class of the same name loaded before.
	 */
	public synchronized void registerRefiningClass(Class c) {
		// i-- keeps the element after a removed one from being skipped. The new class goes to the
		// end of the list.
		for (int i = 0; i < refiningClasses.size(); i++)
			if (((Class) refiningClasses.elementAt(i)).getName().equals(c.getName()))
				refiningClasses.removeElementAt(i--);
		refiningClasses.add(c);
	}

	/**
	 * A new refinement of the hook by the first refining class of its type, or null.
	 */
	public synchronized Refinement createRefinement(ZenmefenHook hook) {
		// In registration order: the first class whose hook type matches wins, and one that fails
		// is logged and the next is tried.
		for (int i = 0; i < refiningClasses.size(); i++) {
			Class c = (Class) refiningClasses.elementAt(i);
			// A refining class extends a hook's nested _Zenmefen_Refinement, whose enclosing class
			// is the hook type; that is null when the superclass is not nested.
			Class hookType = c.getSuperclass().getEnclosingClass();
			if (hookType == null || !hookType.isInstance(hook)) continue;
			try {
				// Needs a public constructor taking exactly the hook type.
				return (Refinement) c.getConstructor(new Class[] { hookType }).newInstance(new Object[] { hook });
			} catch (Exception e) {
				Logger.getInstance().showError("Failed creating refinement " + c.getName() + ": " + e);
			}
		}
		return null;
	}
}
