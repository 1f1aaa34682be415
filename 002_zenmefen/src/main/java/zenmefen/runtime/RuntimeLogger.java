package zenmefen.runtime;

import zenmefen.util.logging.Logger;

/**
 * The logger of a launched program: level 0 everything, 1 no warnings, 2 errors only.
 */
public class RuntimeLogger extends Logger {

	private int level;

	public RuntimeLogger(int level) {
		this.level = level;
	}

	public void showWarning(String warning) {
		// Warnings show only at level 0; output shows at levels 0 and 1. Errors are not filtered
		// here.
		if (level < 1) super.showWarning(warning);
	}

	public void showOutput(String output) {
		if (level < 2) super.showOutput(output);
	}

	public void showOutputNoNewLine(String output) {
		if (level < 2) super.showOutputNoNewLine(output);
	}
}
