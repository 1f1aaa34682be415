package zenmefen.runtime.connector;

/**
 * A change of a connector that its hook elements are told about.
 */
public class HookPropertyChangeEvent {

	/**
	 * The values getType returns.
	 */
	public static final int IS_STATIC = 0;
	public static final int IS_ENABLED = 1;
	public static final int IS_ADDED = 2;

	private int type;
	private Object value;

	public HookPropertyChangeEvent(int type) {
		this(type, null);
	}

	/**
	 * value is null when only the type is given; what it holds depends on the type.
	 */
	public HookPropertyChangeEvent(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
