package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * permethod: one hook per advised method, keyed by its signature.
 */
public class PerMethodFactory implements IAspectFactory {

	public Object getKey(MethodJoinpoint jp, Object element) {
		// Signature Strings are compared by equals, so all executions of one method share a hook.
		return jp.getSignature();
	}

	public boolean identityKeys() {
		return false;
	}
}
