package zenmefen.tools.jascoparser;

import zenmefen.util.generators.MethodGenerator;

/**
 * A Java method of an aspect or a hook: its modifiers, return type, name, parameters and body.
 */
public class PMethod extends PJAsCoParseElement {

	private MethodGenerator methodInfo;

	public PMethod(MethodGenerator methodInfo, int line) {
		this.methodInfo = methodInfo;
		// refinementMethod passes the method name's line, the same one it sets as the generator's
		// line number.
		setLine(line);
	}

	public MethodGenerator getMethodInfo() {
		return methodInfo;
	}
}
