package zenmefen.runtime.connector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import zenmefen.runtime.MethodJoinpoint;

/**
 * A generated connector, as the runtime and the introspector use it. A generated connector also
 * has the static methods load(String filename) and getConnector().
 */
public interface Connector {

	String getName();

	/**
	 * ConnectorLoader sets this from the first line of <class>.conf through setEnabledImpl, so
	 * reading the file never writes it back.
	 */
	boolean isEnabled();

	/**
	 * Sets the flag and saves it in the .conf file beside the connector's class file.
	 */
	void setEnabled(boolean b);

	/**
	 * Sets the flag only.
	 */
	void setEnabledImpl(boolean b);

	/**
	 * The path of the connector's class file.
	 */
	String getFilename();

	void setFilename(String filename);

	int getPriority();

	/**
	 * True when the hook elements this connector finds must not be cached per method.
	 */
	boolean doNotCache();

	/**
	 * False for an instance-level connector: it only advises the objects added to it.
	 */
	boolean adaptOnClasses();

	/**
	 * The hook elements (transformOrder(startID) copies, after the combination strategies) that
	 * apply to a joinpoint.
	 */
	Vector findCutpointForMethod(Object anInstance, MethodJoinpoint jp, int startID, boolean forJutta);

	/**
	 * The connector's HookElements.
	 */
	Enumeration getCutpoints();

	/**
	 * The contexts of a hook element: "k" -> the ISignatureMatcher of its k-th parameter.
	 */
	Hashtable getMethodHashtable(HookElement element);
}
