package zenmefen.util.distribution;

/**
 * The class ZenmefenThreadCflow holds the cflow stack strings for the current thread.
 */
public class ZenmefenThreadCflow {
	/**
	 * Each thread sees only its own value; get() returns null on a thread until set() has been
	 * called on it.
	 */
	private static ThreadLocal currentCflow = new ThreadLocal();

	/**
	 * Method used to retrieve the cflow strings of the current thread.
	 * @return A string array with the names of all the methods.
	 */
	public static String[] get() {
		return (String[])currentCflow.get();
	}

	/**
	 * Method used to set the cflow strings of the current thread.
	 * @param cFlow String array that will hold the aspects methods.
	 */
	public static void set(String[] cFlow) {
		currentCflow.set(cFlow);
	}
}
