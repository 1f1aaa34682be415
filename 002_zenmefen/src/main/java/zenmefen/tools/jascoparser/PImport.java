package zenmefen.tools.jascoparser;

/**
 * An import of a parsed file. Synthetic imports are added by the parser, not written by the user.
 */
public class PImport extends PJAsCoParseElement {

	private String importName;
	private boolean synthetic;

	public PImport(String importName, int line, boolean synthetic) {
		// A static import's name starts with "static ", as parseImport builds it.
		this.importName = importName;
		this.synthetic = synthetic;
		setLine(line);
	}

	public String getImportName() {
		return importName;
	}

	public int getLineNumber() {
		return getLine();
	}

	public boolean isSynthetic() {
		return synthetic;
	}
}
