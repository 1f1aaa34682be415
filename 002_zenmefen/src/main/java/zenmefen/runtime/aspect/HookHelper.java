package zenmefen.runtime.aspect;

import java.lang.reflect.Method;

/**
 * Questions about generated hook classes.
 */
public class HookHelper {

	/**
	 * True when the hook class or one of its superclasses declares an advice method of that name
	 * (before, around, after_returning, ...).
	 */
	public static boolean definesAdvice(Class hook, String advice) {
		// Stops at ZenmefenHook so its own methods never count as advice. A class that does not
		// extend it is searched up to Object.
		for (Class c = hook; c != null && c != ZenmefenHook.class; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
				if (methods[i].getName().equals(advice)) return true;
		}
		return false;
	}

	/**
	 * The name of the copy of a hook annotated DistributedAdviceSynchronized.
	 */
	public static String getCopyName(String name) {
		return name + "_Copy";
	}
}
