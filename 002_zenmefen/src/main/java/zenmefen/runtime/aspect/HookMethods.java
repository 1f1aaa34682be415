package zenmefen.runtime.aspect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The advice methods of a hook class (public, also inherited ones), found by reflection once per
 * class: before(), around(), after(), isApplicable() and the typed after_returning(T),
 * after_throwing(T), around_returning(T), around_throwing(T), most specific T first.
 */
public class HookMethods {

	/**
	 * Hashtable locks each call, but not get plus put together. Two threads may both build one
	 * class's HookMethods; the later put wins, and both copies are alike.
	 */
	private static Hashtable cache = new Hashtable();

	private Method before;
	private Method around;
	private Method after;
	private Method isApplicable;
	private Method[] afterReturning;
	private Method[] afterThrowing;
	private Method[] aroundReturning;
	private Method[] aroundThrowing;

	public static HookMethods get(Class hookClass) {
		HookMethods m = (HookMethods) cache.get(hookClass);
		if (m == null) {
			m = new HookMethods(hookClass);
			cache.put(hookClass, m);
		}
		return m;
	}

	private HookMethods(Class c) {
		Vector ar = new Vector(), at = new Vector(), rr = new Vector(), rt = new Vector();
		// getMethods gives public methods only, inherited ones included, so a non-public advice
		// method is never found.
		Method[] ms = c.getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method m = ms[i];
			String n = m.getName();
			int params = m.getParameterTypes().length;
			// Advice is picked by name and parameter count; only isApplicable also checks its
			// return type. A before(x) or a two-parameter after_returning is ignored.
			if (params == 0) {
				if (n.equals("before")) before = accessible(m);
				else if (n.equals("around")) around = accessible(m);
				else if (n.equals("after")) after = accessible(m);
				else if (n.equals("isApplicable") && m.getReturnType() == boolean.class) isApplicable = accessible(m);
			} else if (params == 1) {
				if (n.equals("after_returning")) add(ar, m);
				else if (n.equals("after_throwing")) add(at, m);
				else if (n.equals("around_returning")) add(rr, m);
				else if (n.equals("around_throwing")) add(rt, m);
			}
		}
		afterReturning = toArray(ar);
		afterThrowing = toArray(at);
		aroundReturning = toArray(rr);
		aroundThrowing = toArray(rt);
	}

	private static Method accessible(Method m) {
		try {
			// Lets invoke reach public methods declared in a non-public hook class.
			m.setAccessible(true);
		} catch (RuntimeException e) {
			// public anyway
		}
		return m;
	}

	// keeps the most specific parameter type first
	private static void add(Vector v, Method m) {
		// Inserted after every entry at least as deep, so equal depths keep getMethods order. E.g.
		// after_returning(Integer) (depth 2: Number, Object) goes before after_returning(Object)
		// (depth 0).
		int d = depth(m.getParameterTypes()[0]);
		int i = 0;
		while (i < v.size() && depth(((Method) v.elementAt(i)).getParameterTypes()[0]) >= d)
			i++;
		v.insertElementAt(accessible(m), i);
	}

	/**
	 * Counts superclasses only. Interfaces, primitives and Object all give 0, so an interface or
	 * primitive parameter ties with Object.
	 */
	private static int depth(Class c) {
		int d = 0;
		for (Class s = c.getSuperclass(); s != null; s = s.getSuperclass())
			d++;
		return d;
	}

	private static Method[] toArray(Vector v) {
		Method[] res = new Method[v.size()];
		v.copyInto(res);
		return res;
	}

	public boolean hasBefore() {
		return before != null;
	}

	public boolean hasAround() {
		return around != null;
	}

	/**
	 * Any one of the three makes the hook take part around the method.
	 */
	public boolean hasAroundVariant() {
		return around != null || aroundReturning.length > 0 || aroundThrowing.length > 0;
	}

	public boolean hasAfterVariant() {
		return after != null || afterReturning.length > 0 || afterThrowing.length > 0;
	}

	/**
	 * The hook's isApplicable(), true when it has none.
	 */
	public boolean isApplicable(Object hook) throws Exception {
		if (isApplicable == null) return true;
		return ((Boolean) invoke(isApplicable, hook, null)).booleanValue();
	}

	public void before(Object hook) throws Exception {
		if (before != null) invoke(before, hook, null);
	}

	/**
	 * Call only when hasAround() is true; around is not checked for null here.
	 */
	public Object around(Object hook) throws Exception {
		return invoke(around, hook, null);
	}

	public void after(Object hook) throws Exception {
		if (after != null) invoke(after, hook, null);
	}

	/**
	 * Runs every after_returning whose type accepts the result.
	 */
	public void afterReturning(Object hook, Object result) throws Exception {
		// Every accepting advice runs, most specific type first, so one result may reach several
		// of them.
		for (int i = 0; i < afterReturning.length; i++)
			if (accepts(afterReturning[i], result)) invoke(afterReturning[i], hook, new Object[] { result });
	}

	/**
	 * Runs every after_throwing whose type accepts the exception.
	 */
	public void afterThrowing(Object hook, Throwable t) throws Exception {
		for (int i = 0; i < afterThrowing.length; i++)
			if (accepts(afterThrowing[i], t)) invoke(afterThrowing[i], hook, new Object[] { t });
	}

	/**
	 * Passes the result through every around_returning whose type accepts it.
	 */
	public Object aroundReturning(Object hook, Object result) throws Exception {
		// Each accepting advice gets the previous one's return value. Later advice is tested
		// against the replaced result, which it may no longer accept.
		for (int i = 0; i < aroundReturning.length; i++)
			if (accepts(aroundReturning[i], result)) result = invoke(aroundReturning[i], hook, new Object[] { result });
		return result;
	}

	/**
	 * The most specific around_throwing that accepts the exception, or null.
	 */
	public Method aroundThrowing(Throwable t) {
		// Returns the method instead of invoking it, so the caller supplies the hook and deals
		// with what it returns or throws.
		for (int i = 0; i < aroundThrowing.length; i++)
			if (accepts(aroundThrowing[i], t)) return aroundThrowing[i];
		return null;
	}

	private static boolean accepts(Method m, Object value) {
		Class type = m.getParameterTypes()[0];
		// null (a void method's result) only reaches the advice declared for Object
		if (value == null) return type == Object.class;
		// Results arrive boxed, so primitive parameter types are mapped to their wrappers; e.g. an
		// int advice accepts an Integer.
		return wrapper(type).isInstance(value);
	}

	private static Class wrapper(Class c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == boolean.class) return Boolean.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == char.class) return Character.class;
		if (c == byte.class) return Byte.class;
		if (c == short.class) return Short.class;
		// Only void.class is left at this point.
		return Void.class;
	}

	/**
	 * Invokes an advice; what the advice throws is thrown as it is.
	 */
	public static Object invoke(Method m, Object hook, Object[] args) throws Exception {
		try {
			return m.invoke(hook, args);
		} catch (InvocationTargetException e) {
			// Unwraps reflection's wrapper. A Throwable that is neither Exception nor Error is
			// wrapped, since this method declares only Exception. IllegalAccessException and
			// IllegalArgumentException from invoke itself pass unchanged.
			Throwable t = e.getTargetException();
			if (t instanceof Exception) throw (Exception) t;
			if (t instanceof Error) throw (Error) t;
			throw new UndeclaredThrowableException(t);
		}
	}
}
