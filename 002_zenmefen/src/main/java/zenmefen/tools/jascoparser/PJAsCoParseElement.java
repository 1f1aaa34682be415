package zenmefen.tools.jascoparser;

/**
 * An element of a parsed ZenmeFen file; it knows the line it starts on.
 */
public class PJAsCoParseElement {

	/**
	 * Stays 0 until setLine is called.
	 */
	private int line = 0;

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}
}
