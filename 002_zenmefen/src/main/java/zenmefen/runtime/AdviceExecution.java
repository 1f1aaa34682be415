package zenmefen.runtime;

import java.lang.reflect.Method;
import java.util.Vector;

import zenmefen.runtime.aspect.HookMethods;
import zenmefen.runtime.connector.HookElement;

/**
 * The advice of one trapped execution: befores, the arounds as a chain ending in the original
 * method, afters by the outcome; each kind in its execution number order.
 */
class AdviceExecution {

	// one hook element with its resolved hook instance
	private static class Advice {
		HookElement element;
		Object hook;
		HookMethods methods;
	}

	private MethodJoinpoint jp;
	private Vector advised = new Vector();
	private Advice[] arounds = new Advice[0];
	/**
	 * -1 until the first proceed(). proceed() raises it before use and lowers it afterwards, so a
	 * nested proceed() reaches the next around, and a repeated one at the same depth reaches the
	 * same around again.
	 */
	private int aroundIndex = -1;

	AdviceExecution(MethodJoinpoint jp) {
		this.jp = jp;
	}

	MethodJoinpoint getJoinpoint() {
		return jp;
	}

	boolean isAdvisedBy(Object element) {
		return advised.contains(element);
	}

	Object run(Vector elements) throws Exception {
		// With no elements, the original runs directly: no befores, no afters.
		if (elements.isEmpty()) return invokeOriginal();
		Vector applicable = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			Advice a = new Advice();
			a.element = (HookElement) elements.elementAt(i);
			a.hook = a.element.getHook(jp);
			a.methods = HookMethods.get(a.hook.getClass());
			if (a.methods.isApplicable(a.hook)) {
				applicable.add(a);
				// isAdvisedBy compares against these getOriginal() values, not the elements
				// themselves.
				advised.add(a.element.getOriginal());
			}
		}
		Advice[] befores = sort(applicable, 0);
		arounds = sort(applicable, 1);
		Advice[] afters = sort(applicable, 2);

		for (int i = 0; i < befores.length; i++)
			befores[i].methods.before(befores[i].hook);
		Object result = null;
		// What the arounds or the original throw is kept, so that every after runs before it is
		// rethrown.
		Throwable thrown = null;
		try {
			result = proceed();
		} catch (Throwable t) {
			thrown = t;
		}
		for (int i = 0; i < afters.length; i++) {
			Advice a = afters[i];
			if (thrown == null)
				a.methods.afterReturning(a.hook, result);
			else
				a.methods.afterThrowing(a.hook, thrown);
			// after runs on both outcomes, following afterReturning or afterThrowing.
			a.methods.after(a.hook);
		}
		if (thrown instanceof Exception) throw (Exception) thrown;
		if (thrown instanceof Error) throw (Error) thrown;
		return result;
	}

	/**
	 * The next around advice, or the original method after the last one.
	 */
	Object proceed() throws Exception {
		aroundIndex++;
		try {
			if (aroundIndex < arounds.length) return around(arounds[aroundIndex]);
			return invokeOriginal();
		} finally {
			// Restored in finally, so an around that catches a failure and proceeds again starts
			// from the same position.
			aroundIndex--;
		}
	}

	private Object around(Advice a) throws Exception {
		Object result;
		try {
			// A hook with around variants but no around method proceeds at once; its returning and
			// throwing variants still see the outcome.
			result = a.methods.hasAround() ? a.methods.around(a.hook) : proceed();
		} catch (Exception e) {
			Method m = a.methods.aroundThrowing(e);
			// With no throwing variant for this exception, it goes on to the enclosing around.
			if (m == null) throw e;
			return HookMethods.invoke(m, a.hook, new Object[] { e });
		}
		return a.methods.aroundReturning(a.hook, result);
	}

	private Object invokeOriginal() throws Exception {
		ZenmefenMethod m = jp.getZenmefenMethod();
		try {
			// the callback sets the thread flag: the method's trap lets the body run
			return m.getCallback().dispatch(m.getID(), jp.getCalledObject(), jp.getArgumentsArray());
		} finally {
			// Released even when dispatch throws, so the next trapped call on this thread runs its
			// advice.
			ConnectorRegistry.releaseThreadFlag();
		}
	}

	// kind 0 before, 1 around, 2 after: the advices of that kind the hooks define, by number
	private static Advice[] sort(Vector all, int kind) {
		Vector v = new Vector();
		Vector numbers = new Vector();
		for (int i = 0; i < all.size(); i++) {
			Advice a = (Advice) all.elementAt(i);
			HookElement e = a.element;
			int n;
			if (kind == 0) {
				if (!e.hasBefore() || !a.methods.hasBefore()) continue;
				n = e.getBeforeNumber();
			} else if (kind == 1) {
				if (!e.hasAround() || !a.methods.hasAroundVariant()) continue;
				n = e.getAroundNumber();
			} else {
				if (!e.hasAfter() || !a.methods.hasAfterVariant()) continue;
				n = e.getAfterNumber();
			}
			// stable: after the advices with the same number
			int j = numbers.size();
			// Insertion by number. With numbers 3, 5, 5, a new 5 goes to index 3 and a new 4 to
			// index 1.
			while (j > 0 && ((Integer) numbers.elementAt(j - 1)).intValue() > n)
				j--;
			numbers.insertElementAt(Integer.valueOf(n), j);
			v.insertElementAt(a, j);
		}
		Advice[] res = new Advice[v.size()];
		v.copyInto(res);
		return res;
	}
}
