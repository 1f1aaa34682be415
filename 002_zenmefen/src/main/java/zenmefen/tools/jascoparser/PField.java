package zenmefen.tools.jascoparser;

import zenmefen.util.generators.VariableGenerator;

/**
 * A Java field of an aspect or a hook: its modifiers, type, name and initialiser.
 */
public class PField extends PJAsCoParseElement {

	private VariableGenerator fieldInfo;

	public PField(VariableGenerator fieldInfo, int line) {
		// The generator is kept by reference, so later changes to it show through getFieldInfo.
		this.fieldInfo = fieldInfo;
		setLine(line);
	}

	public VariableGenerator getFieldInfo() {
		return fieldInfo;
	}
}
