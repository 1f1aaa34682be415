package zenmefen.runtime;

/**
 * The called object a trap passes for a static method.
 */
public class NULL {

	public static final NULL instance = new NULL();

	/**
	 * Private, so instance is the only one and traps can compare by identity.
	 */
	private NULL() {
	}
}
