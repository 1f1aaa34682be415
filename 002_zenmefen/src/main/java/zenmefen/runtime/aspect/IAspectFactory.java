package zenmefen.runtime.aspect;

import zenmefen.runtime.MethodJoinpoint;

/**
 * An aspect factory (perobject, perclass, ...): the key of the hook instance that advises a
 * joinpoint; DynamicHookElement keeps one hook per key.
 */
public interface IAspectFactory {

	/**
	 * @param element the (connector's) HookElement asking
	 */
	Object getKey(MethodJoinpoint jp, Object element);

	/**
	 * True when keys are compared by identity (objects), false when by equals.
	 */
	boolean identityKeys();
}
