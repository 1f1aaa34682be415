package ui.zenmefen.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Decides which methods of a class the method selection dialog offers.
 */
public class ZenmefenMethodFilter {

	/**
	 * Accepts public methods that the compiler did not add (no synthetic or bridge methods), that
	 * Object does not declare, and that are not the dispatch methods ZenmeFen adds to transformed
	 * classes.
	 */
	public static boolean filter(Method m) {
		if (!Modifier.isPublic(m.getModifiers()) || m.isSynthetic())
			return false;
		// Only methods declared by Object itself are dropped; a class's own override of toString
		// or equals is still offered.
		if (m.getDeclaringClass() == Object.class)
			return false;
		// The prefix match is case-sensitive.
		return !m.getName().startsWith("_Zenmefen_");
	}
}
