/*
 * Imports of a parsed file in order; generate() copies the non-synthetic ones, each ending with
 * its //line.
 */
package zenmefen.tools.jascoparser;

import java.util.Vector;

/**
 * The imports of a parsed file.
 */
public class PImports {

	private Vector imports = new Vector();

	public void addImport(PImport i) {
		imports.add(i);
	}

	public PImport getImport(int i) {
		return (PImport) imports.elementAt(i);
	}

	public int getImportsSize() {
		return imports.size();
	}
}
