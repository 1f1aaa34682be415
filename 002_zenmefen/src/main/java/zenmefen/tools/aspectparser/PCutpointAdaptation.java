package zenmefen.tools.aspectparser;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * An advice of a hook; its type is before, around, around_throwing, around_returning, after,
 * after_throwing or after_returning.
 */
public class PCutpointAdaptation extends PJAsCoParseElement {

	private String type;

	public PCutpointAdaptation(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
