package zenmefen.runtime.aspect;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.RuntimeContext;
import zenmefen.runtime.connector.Connector;
import zenmefen.runtime.refinements.Refinement;
import zenmefen.runtime.refinements.RefinementManager;

/**
 * The base class of the generated hook classes: the aspect bean (global), the hook instance's
 * name and connector, the advised joinpoint and proceed().
 */
public class ZenmefenHook implements IHook {

	private Object global;
	private String cutpointName;
	private Connector connector;
	private Refinement refinement;

	public ZenmefenHook(Object global) {
		this.global = global;
	}

	public Object _Zenmefen_getGlobal() {
		return global;
	}

	public void _Zenmefen_setCutpointName(String name) {
		cutpointName = name;
	}

	public String _Zenmefen_getCutpointName() {
		return cutpointName;
	}

	public void _Zenmefen_setConnector(Connector connector) {
		this.connector = connector;
	}

	public Connector _Zenmefen_getConnector() {
		return connector;
	}

	/**
	 * Sets the refinement of this hook instance (a connector's, through RefinementManager).
	 */
	public void _Zenmefen_setRefinement(Refinement refinement) {
		this.refinement = refinement;
	}

	/**
	 * The refinement whose methods the refinable methods run: the connector's, else one made once
	 * by a refining class of this hook's type, else null (the default bodies run).
	 */
	protected Refinement _Zenmefen_refinement() {
		// While refinement stays null, createRefinement is asked again on every call. Once it
		// returns a value, that value is kept.
		if (refinement == null) refinement = RefinementManager.getInstance().createRefinement(this);
		return refinement;
	}

	/**
	 * The joinpoint currently advised on this thread.
	 */
	protected MethodJoinpoint _Zenmefen_joinpoint() {
		// Read from the calling thread's context, so a hook shared by several threads sees each
		// thread's own joinpoint.
		return RuntimeContext.currentJoinpoint();
	}

	/**
	 * Runs the next around advice, or the original method when none is left.
	 */
	protected Object proceed() throws Exception {
		// Uses the calling thread's context, not this hook's fields, so a shared hook proceeds
		// each thread's own chain.
		return RuntimeContext.proceed();
	}
}
