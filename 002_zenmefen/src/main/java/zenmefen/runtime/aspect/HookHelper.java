package zenmefen.runtime.aspect;

import java.lang.reflect.Method;

/**
 * Questions about generated hook classes.
 */
public class HookHelper {

	/**
	 * True when the hook class itself declares an advice method of that name (before, around,
	 * after_returning, ...).
	 */
	public static boolean definesAdvice(Class hook, String advice) {
		Method[] methods = hook.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(advice)) return true;
		return false;
	}

	/**
	 * The name of the copy of a hook annotated DistributedAdviceSynchronized.
	 */
	public static String getCopyName(String name) {
		return name + "_Copy";
	}
}
