package zenmefen.tools.jascoparser;

import java.util.Vector;

/**
 * The pieces of Java code of a parsed file, in their order.
 */
public class PJavaCodes {

	private Vector codes = new Vector();

	public void addJavaCode(PJavaCode code) {
		codes.add(code);
	}

	public PJavaCode getJavaCode(int i) {
		return (PJavaCode) codes.elementAt(i);
	}

	public int getJavaCodeSize() {
		return codes.size();
	}

	/**
	 * The lines of all pieces, each ending in //line (see PJavaCode.toLines).
	 */
	public String toLines() {
		String s = "";
		for (int i = 0; i < codes.size(); i++)
			s += getJavaCode(i).toLines();
		return s;
	}
}
