package zenmefen.tools.aspectparser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PJavaCodes;

/**
 * A parsed hook: name, constructor, fields, methods and advices by kind. The throwing and
 * returning advices are kept in maps from their parameter type to a Vector of advices. The Java
 * code of the fields and methods (refinable ones too) is kept in its order for the compiler.
 */
public class PCutpoint extends PJAsCoParseElement {

	private String cutpointName;
	/**
	 * Present from the start; its pointcut stays null until the hook's constructor is parsed.
	 */
	private PCutpointConstructor constructor = new PCutpointConstructor();
	private Vector fields = new Vector();
	private Vector methods = new Vector();
	private Vector before = new Vector();
	/**
	 * Holds the around advices.
	 */
	private Vector replace = new Vector();
	private Vector after = new Vector();
	private Hashtable aroundThrowing = new Hashtable();
	private Hashtable aroundReturning = new Hashtable();
	private Hashtable afterThrowing = new Hashtable();
	private Hashtable afterReturning = new Hashtable();
	/**
	 * All advices, in file order, alongside the lists by kind.
	 */
	private Vector adaptations = new Vector();
	/**
	 * Null when the hook has no isApplicable.
	 */
	private PCutpointAdaptation isApplicable = null;
	private Vector annotations = new Vector();
	private PJavaCodes javaCodes = new PJavaCodes();

	public String getCutpointName() {
		return cutpointName;
	}

	public void setCutpointName(String name) {
		cutpointName = name;
	}

	public PCutpointConstructor getCutpointConstructor() {
		return constructor;
	}

	public Iterator getFields() {
		return fields.iterator();
	}

	public Iterator getMethods() {
		return methods.iterator();
	}

	public void addField(Object field) {
		fields.add(field);
	}

	public void addMethod(Object method) {
		methods.add(method);
	}

	public Iterator getAnnotations() {
		return annotations.iterator();
	}

	public void addAnnotation(String annotation) {
		annotations.add(annotation);
	}

	public PJavaCodes getJavaCodes() {
		return javaCodes;
	}

	public PCutpointAdaptation getIsApplicable() {
		return isApplicable;
	}

	public void setIsApplicable(PCutpointAdaptation a) {
		isApplicable = a;
	}

	/**
	 * All advices in their order in the file.
	 */
	public Iterator getCutpointAdaptations() {
		return adaptations.iterator();
	}

	/**
	 * Files an advice by its type; typed ones under their parameter type.
	 */
	public void addCutpointAdaptation(PCutpointAdaptation a, String parameterType) {
		adaptations.add(a);
		String type = a.getType();
		if (type.equals("before")) before.add(a);
		else if (type.equals("around")) replace.add(a);
		else if (type.equals("after")) after.add(a);
		else {
			// The parser passes only the four typed kinds here, so after_returning is the
			// remaining case.
			Hashtable map = type.equals("around_throwing") ? aroundThrowing : type.equals("around_returning") ? aroundReturning
					: type.equals("after_throwing") ? afterThrowing : afterReturning;
			// One Vector per parameter type; advices sharing a type keep their file order.
			if (!map.containsKey(parameterType)) map.put(parameterType, new Vector());
			((Vector) map.get(parameterType)).add(a);
		}
	}

	public Iterator getBeforeCutpointAdaptation() {
		return before.iterator();
	}

	public Iterator getReplaceCutpointAdaptation() {
		return replace.iterator();
	}

	public Iterator getAfterCutpointAdaptation() {
		return after.iterator();
	}

	/**
	 * The live table is returned, not a copy.
	 */
	public Map getAroundThrowingCutpointAdaptation() {
		return aroundThrowing;
	}

	public Map getAroundReturningCutpointAdaptation() {
		return aroundReturning;
	}

	public Map getAfterThrowingCutpointAdaptation() {
		return afterThrowing;
	}

	public Map getAfterReturningCutpointAdaptation() {
		return afterReturning;
	}
}
