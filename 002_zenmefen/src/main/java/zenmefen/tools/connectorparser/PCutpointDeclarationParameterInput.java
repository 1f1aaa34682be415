package zenmefen.tools.connectorparser;

import java.util.Vector;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * One signature of a hook instance's context: return type, class, method name and parameter
 * types; each part may be "*". A traversal's "visiting q.T" has the type "visiting" and class q.T.
 */
public class PCutpointDeclarationParameterInput extends PJAsCoParseElement {

	public String methodname;
	private String type;
	private String className;
	private Vector methodParameters = new Vector();

	public PCutpointDeclarationParameterInput(String type, String className, String methodname) {
		this.type = type;
		this.className = className;
		this.methodname = methodname;
	}

	public String getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodname;
	}

	public void addMethodParameter(String p) {
		methodParameters.add(p);
	}

	public String getMethodParameter(int i) {
		return (String) methodParameters.elementAt(i);
	}

	public int getMethodParametersSize() {
		return methodParameters.size();
	}

	/**
	 * The Java expression that builds the MethodSignature of this signature, e.g.
	 * new MethodSignature("void q.C.m(int, *)").
	 */
	public String generateMethodSignatureBuilder() {
		// A visiting signature ignores the method name and parameters.
		if (type.equals("visiting")) return "new MethodSignature(\"visiting " + className + "\")";
		String s = type + " " + className + "." + methodname + "(";
		// Parameters are joined by ", " and the closing parenthesis is added on return, so no
		// parameters give "void q.C.m()".
		for (int i = 0; i < methodParameters.size(); i++)
			s += (i > 0 ? ", " : "") + methodParameters.elementAt(i);
		return "new MethodSignature(\"" + s + ")\")";
	}
}
