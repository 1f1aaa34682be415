package zenmefen.runtime.connector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import zenmefen.runtime.MethodJoinpoint;
import zenmefen.runtime.aspect.HookInitializer;
import zenmefen.runtime.aspect.IAspectFactory;
import zenmefen.runtime.aspect.IHook;

/**
 * A hook element with an aspect factory: one hook instance per key of the factory (per object,
 * class, method, thread, control flow, or one for all). New hooks are built like the connector's
 * own and get its properties: cutpoint name, connector, global, and the initializers (the calls
 * the connector made on its hook instance).
 */
public class DynamicHookElement extends HookElement {

	/**
	 * Properties whose keys start with this prefix hold HookInitializers run on every new hook;
	 * the prefix lets one connector register several of them.
	 */
	public static final String INITIALIZER = "_Zenmefen_initializer";

	private IAspectFactory factory = null;
	private Vector propertyKeys = new Vector();
	private Vector propertyValues = new Vector();
	// equals keys -> hook
	private Hashtable hooks = new Hashtable();
	// identity keys: identityHashCode -> Vector of { WeakReference key, hook }
	private Hashtable identityHooks = new Hashtable();

	public DynamicHookElement(Object hook, CutpointExecutionElement before, CutpointExecutionElement after,
			CutpointExecutionElement around, String name) {
		super(hook, before, after, around, name);
	}

	public void setAspectFactory(IAspectFactory factory) {
		this.factory = factory;
	}

	public IAspectFactory getAspectFactory() {
		return factory;
	}

	/**
	 * A property for new hooks; a key given again replaces the value.
	 */
	public synchronized void addProperty(String key, Object value) {
		// indexOf compares with equals. A replaced value keeps its first position, so initializers
		// keep the order their keys were first added in.
		int i = propertyKeys.indexOf(key);
		if (i == -1) {
			propertyKeys.add(key);
			propertyValues.add(value);
		} else {
			propertyValues.setElementAt(value, i);
		}
	}

	public Object getProperty(String key) {
		int i = propertyKeys.indexOf(key);
		return i == -1 ? null : propertyValues.elementAt(i);
	}

	protected Object resolveHook(MethodJoinpoint jp) {
		// Without a factory, every joinpoint shares the connector's hook.
		if (factory == null) return getHook();
		return getCutpoint(factory.getKey(jp, this));
	}

	/**
	 * The hook instance of a key, created on first use.
	 */
	public synchronized Object getCutpoint(Object key) {
		// Keys compared with equals: equal keys share one hook, and the table holds its keys
		// strongly.
		if (factory == null || !factory.identityKeys()) {
			Object hook = hooks.get(key);
			if (hook == null) {
				hook = createHook();
				hooks.put(key, hook);
			}
			return hook;
		}
		// Identity keys are bucketed by identityHashCode and then compared with ==, since
		// different objects can share a code and so one bucket may hold several entries.
		Integer code = Integer.valueOf(System.identityHashCode(key));
		Vector entries = (Vector) identityHooks.get(code);
		if (entries == null) {
			entries = new Vector();
			identityHooks.put(code, entries);
		}
		// Walks backwards so removeElementAt does not skip the next entry; entries whose key was
		// collected are dropped on the way.
		for (int i = entries.size() - 1; i >= 0; i--) {
			Object[] entry = (Object[]) entries.elementAt(i);
			Object k = ((WeakReference) entry[0]).get();
			if (k == key) return entry[1];
			if (k == null) entries.removeElementAt(i);
		}
		Object hook = createHook();
		// The key is held weakly, so this table alone does not keep the key object alive.
		entries.add(new Object[] { new WeakReference(key), hook });
		return hook;
	}

	protected Object createHook() {
		Object prototype = getHook();
		// A global set through the connector wins over the prototype's own.
		Object global = getProperty("_Zenmefen_setGlobal");
		if (global == null && prototype instanceof IHook) global = ((IHook) prototype)._Zenmefen_getGlobal();
		Object hook;
		try {
			// The first declared one-parameter constructor is used and is passed the global;
			// setAccessible also allows a private one.
			Constructor[] cs = prototype.getClass().getDeclaredConstructors();
			Constructor c = null;
			for (int i = 0; i < cs.length && c == null; i++)
				if (cs[i].getParameterTypes().length == 1) c = cs[i];
			c.setAccessible(true);
			hook = c.newInstance(new Object[] { global });
		} catch (Exception e) {
			// Reflection failures become an unchecked exception for the joinpoint that needed the
			// hook.
			throw new IllegalStateException("Cannot create a hook " + prototype.getClass().getName() + ": " + e);
		}
		// A hook that is not an IHook gets no name, connector or initializers.
		if (!(hook instanceof IHook)) return hook;
		IHook h = (IHook) hook;
		Object name = getProperty("_Zenmefen_setCutpointName");
		if (name != null) h._Zenmefen_setCutpointName((String) name);
		Object connector = getProperty("_Zenmefen_setConnector");
		if (connector != null) h._Zenmefen_setConnector((Connector) connector);
		// Initializers run after the name and connector are set, in the order their keys were
		// first added.
		for (int i = 0; i < propertyKeys.size(); i++)
			if (((String) propertyKeys.elementAt(i)).startsWith(INITIALIZER))
				((HookInitializer) propertyValues.elementAt(i)).init(h);
		return hook;
	}
}
