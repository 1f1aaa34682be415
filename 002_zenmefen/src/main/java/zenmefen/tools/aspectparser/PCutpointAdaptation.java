package zenmefen.tools.aspectparser;

import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PJavaCode;

/**
 * An advice of a hook; its type is before, around, around_throwing, around_returning, after,
 * after_throwing or after_returning (isApplicable is kept the same way). The throwing and
 * returning ones have a parameter. The body is kept as lines, with the line of its '}'.
 */
public class PCutpointAdaptation extends PJAsCoParseElement {

	private String type;
	/**
	 * "" until set, also for the untyped advices.
	 */
	private String parameter = "";
	private PJavaCode body;
	/**
	 * Line of the body's closing '}'.
	 */
	private int endLine;

	public PCutpointAdaptation(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * The parameter as declared, e.g. "Exception e"; "" for none.
	 */
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public PJavaCode getBody() {
		return body;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setBody(PJavaCode body, int endLine) {
		this.body = body;
		this.endLine = endLine;
	}
}
