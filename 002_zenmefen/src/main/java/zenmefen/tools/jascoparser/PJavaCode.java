package zenmefen.tools.jascoparser;

import java.util.Vector;

import zenmefen.options.Options;

/**
 * A piece of Java code copied from a parsed file, line by line with the line numbers.
 */
public class PJavaCode extends PJAsCoParseElement {

	private Vector lines = new Vector();
	private Vector lineNumbers = new Vector();

	public void addJavaCode(String code, int lineNumber) {
		// The piece's line is that of its first code line; later lines leave it.
		if (lines.isEmpty()) setLine(lineNumber);
		lines.add(code);
		// Both vectors grow together, so index i is one line and its number.
		lineNumbers.add(new Integer(lineNumber));
	}

	public String getJavaCode(int i) {
		return (String) lines.elementAt(i);
	}

	public int getLineNumber(int i) {
		return ((Integer) lineNumbers.elementAt(i)).intValue();
	}

	public int getJavaCodeSize() {
		return lines.size();
	}

	/**
	 * The lines, each ending in //line and a newline: the compilers map errors back by these.
	 */
	public String toLines() {
		String s = "";
		for (int i = 0; i < lines.size(); i++)
			s += getJavaCode(i) + "//" + getLineNumber(i) + Options.NEWLINE;
		return s;
	}
}
