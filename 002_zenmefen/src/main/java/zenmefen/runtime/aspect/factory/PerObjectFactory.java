package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * perobject: one hook per called object (per class name for static methods).
 */
public class PerObjectFactory implements IAspectFactory {

	public Object getKey(MethodJoinpoint jp, Object element) {
		Object o = jp.getCalledObject();
		// Identity keys: two equal but distinct called objects get separate hooks.
		return o != null ? o : jp.getClassName();
	}

	public boolean identityKeys() {
		return true;
	}
}
