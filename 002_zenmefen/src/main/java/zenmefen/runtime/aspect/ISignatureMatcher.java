package zenmefen.runtime.aspect;

/**
 * The context of one hook constructor parameter: matches method signatures such as
 * "void q.C.m(int, java.lang.String)".
 */
public interface ISignatureMatcher {

	boolean matches(String signature);

	/**
	 * False when no method of that class can match (used to choose the classes to transform).
	 */
	boolean mayMatchClass(String className);
}
