package zenmefen.tools.connectorparser;

import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PMethod;

/**
 * A connector's implementation of a refinable method of one hook instance.
 */
public class PAbstractImplementation extends PJAsCoParseElement {

	private PMethod method;

	public PAbstractImplementation(PMethod method) {
		this.method = method;
		// Takes the line of the method it wraps.
		setLine(method.getLine());
	}

	public PMethod getAbstractImplementation() {
		return method;
	}
}
