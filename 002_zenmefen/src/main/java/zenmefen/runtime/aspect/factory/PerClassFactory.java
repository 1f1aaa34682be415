package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * perclass: one hook per class of the called object (the declaring class for static methods),
 * keyed by class name.
 */
public class PerClassFactory implements IAspectFactory {

	public Object getKey(MethodJoinpoint jp, Object element) {
		Object o = jp.getCalledObject();
		// Uses the runtime class, so an instance of a subclass gets a different hook than one of
		// the declaring class. Names are compared by equals.
		return o != null ? o.getClass().getName() : jp.getClassName();
	}

	public boolean identityKeys() {
		return false;
	}
}
