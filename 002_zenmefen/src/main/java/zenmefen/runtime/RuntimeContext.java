package zenmefen.runtime;

/**
 * The per-thread stack of the trapped methods that are executing, plus what a trap hands to
 * executeTrap (arguments, the callback's thread flag).
 */
public class RuntimeContext {

	/**
	 * One context per thread, created on first use.
	 */
	private static ThreadLocal contexts = new ThreadLocal() {
		protected Object initialValue() {
			return new RuntimeContext();
		}
	};

	private boolean threadFlag = false;
	private Object[] arguments = null;
	/**
	 * Grows by doubling when full: 16, 32, 64, ...
	 */
	private AdviceExecution[] frames = new AdviceExecution[16];
	private int size = 0;

	public static RuntimeContext current() {
		return (RuntimeContext) contexts.get();
	}

	void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	Object[] takeArguments() {
		Object[] a = arguments;
		// Cleared, so each argument array reaches exactly one executeTrap.
		arguments = null;
		return a;
	}

	boolean getThreadFlag() {
		return threadFlag;
	}

	void setThreadFlag(boolean b) {
		threadFlag = b;
	}

	void push(AdviceExecution e) {
		if (size == frames.length) {
			AdviceExecution[] f = new AdviceExecution[size * 2];
			System.arraycopy(frames, 0, f, 0, size);
			frames = f;
		}
		frames[size++] = e;
	}

	void pop() {
		// The slot is nulled so that finished executions are not kept.
		frames[--size] = null;
	}

	AdviceExecution top() {
		return size == 0 ? null : frames[size - 1];
	}

	/**
	 * The signatures of the trapped methods executing on this thread, outermost first.
	 */
	public static String[] getStackContents() {
		RuntimeContext c = current();
		String[] res = new String[c.size];
		for (int i = 0; i < c.size; i++)
			res[i] = c.frames[i].getJoinpoint().getSignature();
		return res;
	}

	/**
	 * The signature of the trapped method below the current one on this thread, or null.
	 */
	public static String getCallerSignature() {
		RuntimeContext c = current();
		// Needs two frames, since frame size - 1 is the current method.
		return c.size < 2 ? null : c.frames[c.size - 2].getJoinpoint().getSignature();
	}

	/**
	 * The joinpoint currently advised on this thread, or null.
	 */
	public static MethodJoinpoint currentJoinpoint() {
		AdviceExecution e = current().top();
		return e == null ? null : e.getJoinpoint();
	}

	/**
	 * Runs the next around advice of the current joinpoint, or its original method.
	 */
	public static Object proceed() throws Exception {
		AdviceExecution e = current().top();
		if (e == null) throw new IllegalStateException("proceed() outside of an advice");
		return e.proceed();
	}

	/**
	 * The outermost joinpoint on this thread that a hook element (of a connector) advises, or
	 * null (percflow).
	 */
	public static MethodJoinpoint getOutermostJoinpointAdvisedBy(Object element) {
		RuntimeContext c = current();
		// Searched from the outermost frame, so the first match is the outermost.
		for (int i = 0; i < c.size; i++)
			if (c.frames[i].isAdvisedBy(element)) return c.frames[i].getJoinpoint();
		return null;
	}
}
