package zenmefen.tools.aspectparser;

import java.util.Vector;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * The constructor of a hook: its abstract method parameters and its pointcut, kept as the Java
 * expression that builds the pointcut tree (the parameters appear by position: "0", "1", ...).
 */
public class PCutpointConstructor extends PJAsCoParseElement {

	/**
	 * The names in order; a parameter's index is its position in the pointcut.
	 */
	private Vector parameters = new Vector();
	/**
	 * Null until the constructor is parsed; the parser checks this to require one.
	 */
	private String pointcut;

	public Vector getParameters() {
		return parameters;
	}

	public String getPointcut() {
		return pointcut;
	}

	public void setPointcut(String pointcut) {
		this.pointcut = pointcut;
	}
}
