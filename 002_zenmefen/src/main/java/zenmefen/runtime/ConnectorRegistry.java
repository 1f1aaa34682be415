package zenmefen.runtime;

import java.util.Enumeration;
import java.util.Vector;

import zenmefen.runtime.connector.Connector;
import zenmefen.runtime.connector.ConnectorLoader;
import zenmefen.runtime.connector.HookElement;

/**
 * The loaded connectors, by priority, and the entry points of the traps in transformed classes.
 */
public class ConnectorRegistry {

	// connector i (by priority) numbers its advices from i * ORDER_STEP
	private static final int ORDER_STEP = 1000000;
	// Jutta cache entry of a connector whose hook elements are computed at every execution
	private static final Vector NOT_CACHED = new Vector();
	/**
	 * Empty like NOT_CACHED but a different object; findHookElements tells them apart with ==.
	 */
	private static final Vector NONE = new Vector();

	/**
	 * Always replaced whole, never changed in place. Readers copy the field once and work on a
	 * consistent array without locking.
	 */
	private static volatile Connector[] connectors = new Connector[0];
	private static volatile boolean initialized = false;
	private static volatile int cacheVersion = 0;
	private static boolean caching = true;
	private static int cacheSize = 10000;
	private static int cached = 0;

	public static synchronized void registerConnector(Connector c) {
		Vector v = toVector();
		for (int i = 0; i < v.size(); i++)
			if (((Connector) v.elementAt(i)).getName().equals(c.getName())) v.removeElementAt(i--);
		// Appended, so among connectors of equal priority the new one comes last.
		v.add(c);
		setConnectors(v);
	}

	public static synchronized void unregisterConnector(Connector c) {
		Vector v = toVector();
		v.remove(c);
		setConnectors(v);
	}

	/**
	 * Sorts the connectors by getPriority(), highest first; equal ones keep their order.
	 */
	public static synchronized void reOrderConnectors() {
		setConnectors(toVector());
	}

	private static Vector toVector() {
		Vector v = new Vector();
		for (int i = 0; i < connectors.length; i++)
			v.add(connectors[i]);
		return v;
	}

	private static void setConnectors(Vector v) {
		Vector sorted = new Vector();
		for (int i = 0; i < v.size(); i++) {
			Connector c = (Connector) v.elementAt(i);
			int j = sorted.size();
			// The connector goes after all those of equal or higher priority, so equal ones keep
			// their order.
			while (j > 0 && ((Connector) sorted.elementAt(j - 1)).getPriority() < c.getPriority())
				j--;
			sorted.insertElementAt(c, j);
		}
		Connector[] res = new Connector[sorted.size()];
		sorted.copyInto(res);
		connectors = res;
		// A connector's position sets its ORDER_STEP base, so entries cached for the old order are
		// dropped.
		clearCache();
	}

	public static Connector[] getConnectors() {
		return connectors;
	}

	public static Connector getConnector(String name) {
		Connector[] cs = connectors;
		for (int i = 0; i < cs.length; i++)
			if (cs[i].getName().equals(name)) return cs[i];
		return null;
	}

	/**
	 * Forgets the hook elements cached per method.
	 */
	public static void clearCache() {
		// Nothing is deleted. Caches stored under an older version stop being used, because
		// lookups pass the current version.
		cacheVersion++;
		cached = 0;
	}

	/**
	 * Jutta: cache the hook elements per method (on by default).
	 */
	public static void setCaching(boolean b) {
		caching = b;
		clearCache();
	}

	/**
	 * The number of methods whose hook elements are kept; the cache is emptied beyond it.
	 */
	public static void setCacheSize(int size) {
		cacheSize = size;
	}

	/**
	 * Called by whoever loads the connectors (launcher, agent); otherwise the first trap loads
	 * the connectors of the class path.
	 */
	public static void setInitialized() {
		initialized = true;
	}

	private static synchronized void init() {
		if (initialized) return;
		initialized = true;
		ConnectorLoader.loadConnectors(Thread.currentThread().getContextClassLoader());
	}

	/**
	 * True when the trap must run executeTrap; false (the trap then releases the flag and runs
	 * the body) when the callback is calling the original method.
	 */
	public static boolean isAdaptedAndThreadFlag(ZenmefenMethod method) {
		// init is synchronized and re-checks the flag, so the connectors load once even when
		// several threads trap at once.
		if (!initialized) init();
		return !RuntimeContext.current().getThreadFlag();
	}

	public static void setThreadFlag() {
		RuntimeContext.current().setThreadFlag(true);
	}

	public static void releaseThreadFlag() {
		RuntimeContext.current().setThreadFlag(false);
	}

	/**
	 * Runs the advice of the enabled connectors on one execution of a trapped method.
	 * @param id the method's signature
	 * @param calledObject NULL.instance for a static method
	 */
	public static Object executeTrap(String id, Object calledObject, ZenmefenMethod method) throws Exception {
		RuntimeContext context = RuntimeContext.current();
		// Taking the arguments clears them, so a nested trap cannot pick them up.
		Object[] arguments = context.takeArguments();
		// The NULL.instance marker becomes null for advice.
		MethodJoinpoint jp = new MethodJoinpoint(method, calledObject == NULL.instance ? null : calledObject, arguments);
		AdviceExecution execution = new AdviceExecution(jp);
		context.push(execution);
		try {
			return execution.run(findHookElements(method, jp));
		} finally {
			context.pop();
		}
	}

	/**
	 * The hook elements of all enabled connectors that apply to the joinpoint.
	 */
	static Vector findHookElements(ZenmefenMethod method, MethodJoinpoint jp) {
		Connector[] cs = connectors;
		Vector result = new Vector();
		if (cs.length == 0) return result;
		// Read once, so the lookup and the store use the same version even if clearCache runs
		// meanwhile.
		int version = cacheVersion;
		Object[] cache = null;
		if (caching) {
			cache = method.getCache(version);
			// A cache built for a different number of connectors is rebuilt.
			if (cache == null || cache.length != cs.length) {
				cache = new Object[cs.length];
				method.setCache(cache, version);
				// Counts new method caches. With the default 10000, storing the 10001st drops all
				// of them, including the one just stored.
				if (++cached > cacheSize) clearCache();
			}
		}
		for (int i = 0; i < cs.length; i++) {
			Connector c = cs[i];
			if (!c.isEnabled()) continue;
			Vector v = cache == null ? null : (Vector) cache[i];
			if (v == null && cache != null) {
				// Connector 2 starts at 2000000, so in each kind its advices come after those of
				// connectors 0 and 1, as long as each connector has fewer than ORDER_STEP advices.
				v = cacheEntry(c, jp, i * ORDER_STEP);
				cache[i] = v;
			}
			if (v == null || v == NOT_CACHED)
				v = c.findCutpointForMethod(jp.getCalledObject(), jp, i * ORDER_STEP, false);
			result.addAll(v);
		}
		return result;
	}

	// what the cache keeps for a connector and method: its hook elements when they only depend
	// on the signature, none when none can apply, else NOT_CACHED
	private static Vector cacheEntry(Connector c, MethodJoinpoint jp, int startID) {
		if (c.doNotCache()) return NOT_CACHED;
		Vector v = c.findCutpointForMethod(null, jp, startID, true);
		// An empty result is stored as NONE before the other checks, even for a connector that is
		// not adaptOnClasses.
		if (v.isEmpty()) return NONE;
		if (!c.adaptOnClasses()) return NOT_CACHED;
		Enumeration e = c.getCutpoints();
		while (e.hasMoreElements())
			if (((HookElement) e.nextElement()).isDynamic()) return NOT_CACHED;
		return v;
	}
}
