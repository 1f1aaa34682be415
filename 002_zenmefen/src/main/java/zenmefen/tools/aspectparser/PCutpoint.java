package zenmefen.tools.aspectparser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * A parsed hook: name, constructor, fields, methods and advices by kind. The throwing and
 * returning advices are kept in maps from their parameter type to a Vector of advices.
 */
public class PCutpoint extends PJAsCoParseElement {

	private String cutpointName;
	private PCutpointConstructor constructor = new PCutpointConstructor();
	private Vector fields = new Vector();
	private Vector methods = new Vector();
	private Vector before = new Vector();
	private Vector replace = new Vector();
	private Vector after = new Vector();
	private Hashtable aroundThrowing = new Hashtable();
	private Hashtable aroundReturning = new Hashtable();
	private Hashtable afterThrowing = new Hashtable();
	private Hashtable afterReturning = new Hashtable();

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

	public Iterator getBeforeCutpointAdaptation() {
		return before.iterator();
	}

	public Iterator getReplaceCutpointAdaptation() {
		return replace.iterator();
	}

	public Iterator getAfterCutpointAdaptation() {
		return after.iterator();
	}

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
