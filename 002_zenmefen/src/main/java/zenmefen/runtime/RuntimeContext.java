package zenmefen.runtime;

/**
 * The per-thread stack of the trapped methods that are executing.
 */
public class RuntimeContext {

	/**
	 * The signatures of the trapped methods executing on this thread, outermost first.
	 */
	public static String[] getStackContents() {
		return new String[0];
	}
}
