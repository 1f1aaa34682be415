package zenmefen.runtime.connector;

/**
 * Reads a connector's settings from its annotations.
 */
public class ConnectorManager {

	/**
	 * The value of the connector class's @Priority, 0 without it.
	 */
	public static int initPriority(Connector c) {
		// Priority is not @Inherited, so a subclass without its own annotation gets 0.
		Priority p = (Priority) c.getClass().getAnnotation(Priority.class);
		return p == null ? 0 : p.value();
	}
}
