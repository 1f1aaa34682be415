package ui.zenmefen.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

/**
 * A Java method found by a joinpoint lookup: its file, type, method, the line of its name and the
 * signature it was matched by.
 */
public class MethodResultEntry {

	private IFile file;
	private IType type;
	private IMethod method;
	private int lineNumber;
	private String signature;

	/**
	 * @param signature e.g. "void p.C.m(int, java.lang.String)"
	 */
	public MethodResultEntry(IFile file, IType type, IMethod method, int lineNumber, String signature) {
		// The fields are set only here and the getters return them as given; nothing is checked,
		// so a null file fails only in callers such as the label provider's getFile().getName().
		this.file = file;
		this.type = type;
		this.method = method;
		this.lineNumber = lineNumber;
		this.signature = signature;
	}

	public IFile getFile() {
		return file;
	}

	/** counted from 1 */
	public int getLineNumber() {
		return lineNumber;
	}

	public String getSignature() {
		return signature;
	}
}
