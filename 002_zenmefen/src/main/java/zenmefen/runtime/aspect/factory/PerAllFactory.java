package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * perall: one hook for all joinpoints (created by the factory, not the connector's own).
 */
public class PerAllFactory implements IAspectFactory {

	/**
	 * Every joinpoint maps to this one key, compared by equals, hence a single hook.
	 */
	private static final Object KEY = "perall";

	public Object getKey(MethodJoinpoint jp, Object element) {
		return KEY;
	}

	public boolean identityKeys() {
		return false;
	}
}
