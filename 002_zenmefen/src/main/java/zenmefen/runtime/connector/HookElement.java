package zenmefen.runtime.connector;

import java.util.Enumeration;
import java.util.Hashtable;

import zenmefen.runtime.ConnectorRegistry;
import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.ISignatureMatcher;
import zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator;

/**
 * A hook instance of a connector with its advice slots (which advices run and their numbers in
 * the connector's order) and the pointcut of its hook class.
 */
public class HookElement {

	private Object hook;
	private CutpointExecutionElement before;
	private CutpointExecutionElement after;
	private CutpointExecutionElement around;
	private String name;
	private PCutpointConstructorApplicationDesignator pointcut;
	// transformOrder copies: the connector's element and the start of the connector's numbers
	private HookElement original;
	/**
	 * 0 for the connector's own element; a copy shifts all three advice numbers by it.
	 */
	private int startID = 0;

	public HookElement(Object hook, CutpointExecutionElement before, CutpointExecutionElement after,
			CutpointExecutionElement around, String name) {
		this.hook = hook;
		this.before = before;
		this.after = after;
		this.around = around;
		this.name = name;
		// The public constructor makes an element its own original, so its copies, getHook(jp) and
		// HookList matching all lead back to this object.
		this.original = this;
		try {
			// The static field of the hook class, read with get(null).
			pointcut = (PCutpointConstructorApplicationDesignator) hook.getClass().getField("_Zenmefen_cutpointconstructorRep").get(null);
		} catch (Exception e) {
			// no pointcut tree: any context signature selects the method
			pointcut = null;
		}
	}

	/**
	 * Shares the hook, the advice slots and the pointcut. transformOrder passes original, so even
	 * a copy of a copy points to the connector's element.
	 */
	private HookElement(HookElement original, int startID) {
		this.hook = original.hook;
		this.before = original.before;
		this.after = original.after;
		this.around = original.around;
		this.name = original.name;
		this.pointcut = original.pointcut;
		this.original = original;
		this.startID = startID;
	}

	/**
	 * True when the pointcut selects the joinpoint.
	 * @param signatures "k" -> the ISignatureMatcher of the hook constructor's k-th parameter
	 * @param forJutta only the signature parts are looked at (cflow, withincode count as true)
	 */
	public boolean isApplicable(Hashtable signatures, MethodJoinpoint jp, boolean forJutta) {
		// Without a pointcut, one matching parameter signature is enough; an empty table selects
		// nothing.
		if (pointcut == null) {
			Enumeration e = signatures.elements();
			while (e.hasMoreElements())
				if (((ISignatureMatcher) e.nextElement()).matches(jp.getSignature())) return true;
			return false;
		}
		// Every result other than FALSE selects the joinpoint.
		return pointcut.evaluate(signatures, jp, forJutta) != PCutpointConstructorApplicationDesignator.FALSE;
	}

	/**
	 * True when isApplicable depends on more than the method's signature (cflow, withincode).
	 */
	public boolean isDynamic() {
		return pointcut != null && pointcut.isDynamic();
	}

	/**
	 * A copy whose advice numbers start at startID: the registry gives every connector its own
	 * range, by priority.
	 */
	public HookElement transformOrder(int startID) {
		// Built from original, so start IDs never add up: a number is always startID plus the
		// slot's own number.
		return new HookElement(original, startID);
	}

	public void globalPropertyChangeEvent(HookPropertyChangeEvent event) {
		// enabled, static or added: the cached hook elements per method are outdated
		ConnectorRegistry.clearCache();
	}

	/**
	 * The connector's hook instance.
	 */
	public Object getHook() {
		return hook;
	}

	/**
	 * The hook instance that advises this joinpoint (one per key with an aspect factory).
	 */
	public Object getHook(MethodJoinpoint jp) {
		// Asks the original, so copies (always plain HookElements) still reach a
		// DynamicHookElement's per-key hooks.
		return original.resolveHook(jp);
	}

	protected Object resolveHook(MethodJoinpoint jp) {
		return hook;
	}

	/**
	 * The hook instance of an aspect factory key (DynamicHookElement); the connector's own here.
	 */
	public Object getCutpoint(Object key) {
		return hook;
	}

	/**
	 * A property for the hooks an aspect factory creates (DynamicHookElement); none here.
	 */
	public void addProperty(String key, Object value) {
	}

	/**
	 * The connector's element this one is a transformOrder copy of (itself otherwise).
	 */
	public HookElement getOriginal() {
		return original;
	}

	public String getName() {
		return name;
	}

	public PCutpointConstructorApplicationDesignator getPointcut() {
		return pointcut;
	}

	public boolean hasBefore() {
		return before.isEnabled();
	}

	public boolean hasAfter() {
		return after.isEnabled();
	}

	public boolean hasAround() {
		return around.isEnabled();
	}

	/**
	 * With startID 100 and a slot number of 2, the advice number is 102.
	 */
	public int getBeforeNumber() {
		return startID + before.getExecutionNumber();
	}

	public int getAfterNumber() {
		return startID + after.getExecutionNumber();
	}

	public int getAroundNumber() {
		return startID + around.getExecutionNumber();
	}

	public String toString() {
		return name;
	}
}
