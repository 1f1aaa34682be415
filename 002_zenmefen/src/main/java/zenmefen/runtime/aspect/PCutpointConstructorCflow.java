package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.RuntimeContext;
import zenmefen.util.distribution.ZenmefenThreadCflow;

/**
 * cflow(m): some trapped method executing on this thread (the advised one included), or on the
 * remote sender's thread (distribution), is a method of parameter m.
 */
public class PCutpointConstructorCflow extends PCutpointConstructorApplicationDesignator {

	private String calledMethod;

	public PCutpointConstructorCflow(String calledMethod) {
		super(new PCutpointConstructorApplicationDesignator[0]);
		this.calledMethod = calledMethod;
	}

	public String getCalledMethod() {
		return calledMethod;
	}

	public int evaluate(Hashtable signatures, MethodJoinpoint jp, boolean staticOnly) {
		// MAYBE lets the static result be cached; the stack is read only on the dynamic pass.
		if (staticOnly) return MAYBE;
		String[] stack = RuntimeContext.getStackContents();
		for (int i = 0; i < stack.length; i++)
			if (matches(signatures, calledMethod, stack[i])) return TRUE;
		// Searched only when no local frame matched. Null when this thread carries no remote
		// cflow.
		String[] remote = ZenmefenThreadCflow.get();
		if (remote != null)
			for (int i = 0; i < remote.length; i++)
				if (matches(signatures, calledMethod, remote[i])) return TRUE;
		return FALSE;
	}

	public boolean isDynamic() {
		return true;
	}
}
