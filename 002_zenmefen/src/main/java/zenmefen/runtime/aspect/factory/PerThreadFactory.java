/*
 * Keys hooks by the current thread object, compared by identity, so each thread gets its own hook.
 */
package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * perthread: one hook per thread.
 */
public class PerThreadFactory implements IAspectFactory {

	public Object getKey(MethodJoinpoint jp, Object element) {
		return Thread.currentThread();
	}

	public boolean identityKeys() {
		return true;
	}
}
