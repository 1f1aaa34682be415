/*
 * Holds a parsed connector: header data, hook instance declarations, advice executions in source
 * order, other calls on hook instances as text, plain Java statements, and one aspect bean
 * declaration per aspect class, created on first request.
 */
package zenmefen.tools.connectorparser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import zenmefen.tools.jascoparser.PImports;
import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PJavaCodes;

/**
 * A parsed connector: name, static flag, imports, annotations, hook instances, advice order,
 * calls on hook instances, plain Java statements and the aspect bean declarations.
 */
public class PConnector extends PJAsCoParseElement {

	private String connectorName;
	private String sourceName;
	private boolean staticConnector = false;
	private String packageName = "";
	/**
	 * null for a plain connector, "" for a traversal connector with empty parentheses.
	 */
	private String traversal = null;
	private PImports imports = new PImports();
	private Vector annotations = new Vector();
	private PCutpointDeclarations cutpointDeclarations = new PCutpointDeclarations();
	private PCutpointExecutions cutpointExecutions = new PCutpointExecutions();
	/**
	 * Calls on hook instances other than advice executions, each kept as text ending in "//" and
	 * its source line.
	 */
	private Vector cutpointMethodExecutions = new Vector();
	private PJavaCodes javaCodes = new PJavaCodes();
	/**
	 * Maps a full aspect bean class name to its single PAspectBeanDeclaration.
	 */
	private Hashtable aspectBeanDeclarations = new Hashtable();

	public PConnector(String connectorName, String sourceName) {
		this.connectorName = connectorName;
		this.sourceName = sourceName;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public boolean isStaticConnector() {
		return staticConnector;
	}

	public void setStaticConnector(boolean b) {
		staticConnector = b;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String name) {
		packageName = name;
	}

	public String getTraversal() {
		return traversal;
	}

	public void setTraversal(String t) {
		traversal = t;
	}

	public PImports getImports() {
		return imports;
	}

	public Iterator getAnnotations() {
		return annotations.iterator();
	}

	public void addAnnotation(String annotation) {
		annotations.add(annotation);
	}

	public PCutpointDeclarations getCutpointDeclarations() {
		return cutpointDeclarations;
	}

	public void addCutpointDeclaration(PCutpointDeclaration d) {
		cutpointDeclarations.add(d);
	}

	public PCutpointExecutions getCutpointExecutions() {
		return cutpointExecutions;
	}

	public Vector getCutpointMethodExecutions() {
		return cutpointMethodExecutions;
	}

	public PJavaCodes getAspectJavaCode() {
		return javaCodes;
	}

	/**
	 * The first request for a class name creates the declaration "new Name()" and caches it, so
	 * every hook instance of that aspect class gets the same object back.
	 */
	public PAspectBeanDeclaration getAspectBeanDeclaration(String fullAspectBeanClassName) {
		PAspectBeanDeclaration d = (PAspectBeanDeclaration) aspectBeanDeclarations.get(fullAspectBeanClassName);
		if (d == null) {
			d = new PAspectBeanDeclaration("new " + fullAspectBeanClassName + "()");
			aspectBeanDeclarations.put(fullAspectBeanClassName, d);
		}
		return d;
	}
}
