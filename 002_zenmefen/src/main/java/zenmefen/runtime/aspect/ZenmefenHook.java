package zenmefen.runtime.aspect;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.RuntimeContext;
import zenmefen.runtime.connector.Connector;

/**
 * The base class of the generated hook classes: the aspect bean (global), the hook instance's
 * name and connector, the advised joinpoint and proceed().
 */
public class ZenmefenHook implements IHook {

	private Object global;
	private String cutpointName;
	private Connector connector;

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
	 * The joinpoint currently advised on this thread.
	 */
	protected MethodJoinpoint _Zenmefen_joinpoint() {
		return RuntimeContext.currentJoinpoint();
	}

	/**
	 * Runs the next around advice, or the original method when none is left.
	 */
	protected Object proceed() throws Exception {
		return RuntimeContext.proceed();
	}
}
