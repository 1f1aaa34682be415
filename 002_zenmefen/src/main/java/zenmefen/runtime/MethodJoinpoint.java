/*
 * Holds one execution of a trapped method: the called object, its arguments and the ZenmefenMethod
 * that describes it. Most getters delegate to that method; getMethod turns the stored class name
 * and argument type names into a reflective Method.
 */
package zenmefen.runtime;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * One execution of a trapped method (thisJoinPoint): the called object, the method and the
 * arguments. Around advice may change the arguments before proceed().
 */
public class MethodJoinpoint {

	private ZenmefenMethod method;
	private Object calledObject;
	private Object[] arguments;

	public MethodJoinpoint(ZenmefenMethod method, Object calledObject, Object[] arguments) {
		this.method = method;
		this.calledObject = calledObject;
		// A null arguments array becomes an empty one, so getArgument and the callback get an
		// array.
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	/**
	 * The object the method runs on, null for a static method.
	 */
	public Object getCalledObject() {
		return calledObject;
	}

	/**
	 * e.g. "void q.C.m(int, java.lang.String)"
	 */
	public String getSignature() {
		return method.getSignature();
	}

	public String getMethodName() {
		return method.getName();
	}

	public String getClassName() {
		return method.getClassName();
	}

	/**
	 * The arguments, primitives boxed; proceed() passes these on.
	 */
	public Object[] getArgumentsArray() {
		return arguments;
	}

	public void setArgumentsArray(Object[] arguments) {
		// AdviceExecution.invokeOriginal passes this array to the callback, so a replacement made
		// before proceed() reaches the original method.
		this.arguments = arguments;
	}

	public Object getArgument(int i) {
		return arguments[i];
	}

	public String[] getFormalArgumentTypes() {
		return method.getFormalArgumentTypes();
	}

	public String[] getExceptionTypes() {
		return method.getExceptionTypes();
	}

	public int getModifiers() {
		return method.getModifiers();
	}

	public boolean isStatic() {
		return Modifier.isStatic(method.getModifiers());
	}

	public ZenmefenMethod getZenmefenMethod() {
		return method;
	}

	/**
	 * The reflective method, null when it cannot be found.
	 */
	public Method getMethod() {
		try {
			Class c = null;
			// Searches the called object's class and its superclasses for the declaring class by
			// name; for a static method it starts at null and finds nothing.
			for (Class k = calledObject == null ? null : calledObject.getClass(); k != null && c == null; k = k.getSuperclass())
				if (k.getName().equals(getClassName())) c = k;
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Falls back to loading by name without initializing, through the context loader or
			// else the method's loader.
			if (c == null) c = Class.forName(getClassName(), false, loader != null ? loader : method.getClassLoader());
			String[] names = getFormalArgumentTypes();
			Class[] types = new Class[names.length];
			for (int i = 0; i < names.length; i++)
				types[i] = type(names[i], c.getClassLoader());
			return c.getDeclaredMethod(getMethodName(), types);
		} catch (Exception e) {
			// Any lookup failure yields null.
			return null;
		}
	}

	private static Class type(String name, ClassLoader loader) throws ClassNotFoundException {
		// Strips one "[]" per call: "int[][]" resolves int, then int[], then int[][].
		if (name.endsWith("[]"))
			return java.lang.reflect.Array.newInstance(type(name.substring(0, name.length() - 2), loader), 0).getClass();
		String[] p = { "int", "boolean", "long", "double", "float", "char", "byte", "short" };
		Class[] c = { int.class, boolean.class, long.class, double.class, float.class, char.class, byte.class, short.class };
		for (int i = 0; i < p.length; i++)
			if (p[i].equals(name)) return c[i];
		return Class.forName(name, false, loader);
	}

	public String toString() {
		return getSignature();
	}
}
