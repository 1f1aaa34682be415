package zenmefen.tools.jascoparser;

import zenmefen.util.javacompiler.CompileError;

/**
 * A parse or generation error in a ZenmeFen file, carrying its CompileError.
 */
public class ZenmefenParseException extends RuntimeException {

	private CompileError error;

	public ZenmefenParseException(CompileError error) {
		// Unchecked, so it passes through the parse methods without throws clauses; the message is
		// the error's text.
		super(error.toString());
		this.error = error;
	}

	public CompileError getError() {
		return error;
	}
}
