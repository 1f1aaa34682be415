package zenmefen.runtime.connector;

import java.util.Vector;

/**
 * The hook elements a connector found for one joinpoint, as combination strategies see them;
 * contains and remove take a hook instance (or a HookElement).
 */
public class HookList {

	private Vector elements;

	public HookList(Vector elements) {
		// The vector is kept, not copied: remove also changes the caller's vector.
		this.elements = elements;
	}

	public Vector getCutpointElements() {
		return elements;
	}

	public int size() {
		return elements.size();
	}

	public boolean contains(Object hook) {
		for (int i = 0; i < elements.size(); i++)
			if (is((HookElement) elements.elementAt(i), hook)) return true;
		return false;
	}

	/**
	 * Removes the elements of that hook.
	 */
	public void remove(Object hook) {
		// Walks backwards so removals do not skip elements; every matching element goes.
		for (int i = elements.size() - 1; i >= 0; i--)
			if (is((HookElement) elements.elementAt(i), hook)) elements.removeElementAt(i);
	}

	private static boolean is(HookElement e, Object hook) {
		// Matches the element itself, its connector's element or its hook instance, so
		// transformOrder copies are found through the original.
		return e == hook || e.getOriginal() == hook || e.getHook() == hook;
	}
}
