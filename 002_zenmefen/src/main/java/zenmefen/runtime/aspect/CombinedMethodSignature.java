/*
 * Joins the matchers given for one hook constructor parameter into one: a signature or a class
 * matches as soon as any element matches, tried in vector order.
 */
package zenmefen.runtime.aspect;

import java.util.Vector;

/**
 * The signatures given for one hook constructor parameter ({ a, b }): matches when any does.
 */
public class CombinedMethodSignature implements ISignatureMatcher {

	private Vector signatures;

	public CombinedMethodSignature(Vector signatures) {
		this.signatures = signatures;
	}

	public Vector getSignatures() {
		return signatures;
	}

	public boolean matches(String signature) {
		// Stops at the first match; an empty vector matches nothing, and an element that is not an
		// ISignatureMatcher fails the cast.
		for (int i = 0; i < signatures.size(); i++)
			if (((ISignatureMatcher) signatures.elementAt(i)).matches(signature)) return true;
		return false;
	}

	public boolean mayMatchClass(String className) {
		for (int i = 0; i < signatures.size(); i++)
			if (((ISignatureMatcher) signatures.elementAt(i)).mayMatchClass(className)) return true;
		return false;
	}

	public String toString() {
		return signatures.toString();
	}
}
