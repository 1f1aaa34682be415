package zenmefen.tools.connectorparser;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * An explicit advice execution of a connector: the hook instance, the kind (0 before, 1 after,
 * 2 around, 3 all the hook defines) and its number in the connector's order.
 */
public class PCutpointExecution extends PJAsCoParseElement {

	/**
	 * A value outside 0 to 3 still marks its hook as named in TraversalClassesGenerator.order but
	 * enables none of its advices.
	 */
	private int cutpointAdaptationType;
	private String cutpointExecutionName;
	/**
	 * Used as the order number of each element it enables; for one hook and kind, the last
	 * execution listed wins.
	 */
	private int executionNumber;

	public int getCutpointAdaptationType() {
		return cutpointAdaptationType;
	}

	public void setCutpointAdaptationType(int type) {
		cutpointAdaptationType = type;
	}

	public String getCutpointExecutionName() {
		return cutpointExecutionName;
	}

	public void setCutpointExecutionName(String name) {
		cutpointExecutionName = name;
	}

	public int getExecutionNumber() {
		return executionNumber;
	}

	public void setExecutionNumber(int number) {
		executionNumber = number;
	}
}
