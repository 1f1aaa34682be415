package zenmefen.runtime.aspect.factory;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.RuntimeContext;
import zenmefen.runtime.aspect.IAspectFactory;

/**
 * percflow: one hook per control flow, i.e. per outermost joinpoint on this thread that the hook
 * element advises; the joinpoints nested in it share that hook.
 */
public class PerCflowFactory implements IAspectFactory {

	public Object getKey(MethodJoinpoint jp, Object element) {
		MethodJoinpoint outer = RuntimeContext.getOutermostJoinpointAdvisedBy(element);
		// With no advised outer joinpoint, this one opens the flow. Identity keys make each
		// opening joinpoint object its own key.
		return outer != null ? outer : jp;
	}

	public boolean identityKeys() {
		return true;
	}
}
