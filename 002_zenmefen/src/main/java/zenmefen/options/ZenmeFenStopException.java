package zenmefen.options;

/**
 * Thrown to stop a compile after an error when System.exit is not allowed.
 */
public class ZenmeFenStopException extends RuntimeException {

	/**
	 * Unchecked, so it passes through methods that declare no exceptions on its way out.
	 */
	public ZenmeFenStopException() {
		super("ZenmeFen stopped after an error");
	}
}
