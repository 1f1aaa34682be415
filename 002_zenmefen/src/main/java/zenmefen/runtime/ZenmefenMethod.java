package zenmefen.runtime;

/**
 * A trapped method, one per transformed method, shared by all its executions (threads,
 * recursion): what changes per execution goes through the per-thread RuntimeContext and into a
 * MethodJoinpoint.
 */
public class ZenmefenMethod {

	private String signature;
	private String name;
	private String className;
	private int id;
	private ZenmeFenBeanCallback callback;
	private int modifiers;
	/**
	 * Empty rather than null until set, so callers can loop over the types without a null check.
	 */
	private String[] formalArgumentTypes = new String[0];
	private String[] exceptionTypes = new String[0];
	private ClassLoader loader = null;

	// the Jutta cache of this method (see ConnectorRegistry)
	private volatile Object[] cache = null;
	/**
	 * Before any setCache, getCache returns null for every version, because cache is still null.
	 */
	private volatile int cacheVersion = -1;

	/**
	 * @param signature e.g. "void q.C.m(int, java.lang.String)"
	 * @param unused always ""
	 * @param arguments always empty (the arguments are set per execution)
	 * @param id the method's number in the callback's dispatch
	 */
	public ZenmefenMethod(String signature, String unused, Object[] arguments, String name, String className, int id,
			ZenmeFenBeanCallback callback, int modifiers) {
		this.signature = signature;
		this.name = name;
		this.className = className;
		this.id = id;
		this.callback = callback;
		this.modifiers = modifiers;
	}

	public void setFormalArgumentTypes(String[] types) {
		formalArgumentTypes = types;
	}

	public void setExceptionTypes(String[] types) {
		exceptionTypes = types;
	}

	public void initClassLoader(ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * The arguments of the execution that is trapped next on this thread.
	 */
	public void setArgumentsArray(Object[] arguments) {
		// Kept per thread, not here, because this object is shared by every execution of the
		// method.
		RuntimeContext.current().setArguments(arguments);
	}

	/**
	 * Nothing to keep: the trap passes the called object to executeTrap as well.
	 */
	public void setCalledObject(Object object) {
	}

	public String getSignature() {
		return signature;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public int getID() {
		return id;
	}

	public ZenmeFenBeanCallback getCallback() {
		return callback;
	}

	public int getModifiers() {
		return modifiers;
	}

	public String[] getFormalArgumentTypes() {
		return formalArgumentTypes;
	}

	public String[] getExceptionTypes() {
		return exceptionTypes;
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

	/**
	 * Null when the cache was stored under another version, so raising the version invalidates
	 * every method's cache without clearing each one.
	 */
	Object[] getCache(int version) {
		return cacheVersion == version ? cache : null;
	}

	/**
	 * cache is written before cacheVersion, and getCache reads the version first. A reader that
	 * sees the new version through the volatile read therefore also sees the new cache.
	 */
	void setCache(Object[] cache, int version) {
		this.cache = cache;
		this.cacheVersion = version;
	}

	public String toString() {
		return signature;
	}
}
