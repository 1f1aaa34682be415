package zenmefen.runtime.connector;

/**
 * A generated connector, as the runtime and the introspector use it.
 */
public interface Connector {

	String getName();

	boolean isEnabled();

	void setEnabled(boolean b);

	String getFilename();

	void setFilename(String filename);
}
