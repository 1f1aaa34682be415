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
}
