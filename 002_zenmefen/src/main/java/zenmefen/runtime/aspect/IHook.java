package zenmefen.runtime.aspect;

import zenmefen.runtime.connector.Connector;

/**
 * A hook instance, as the generated connector and the runtime set it up.
 */
public interface IHook {

	/**
	 * In ZenmefenHook this is the object given to its constructor.
	 */
	Object _Zenmefen_getGlobal();

	void _Zenmefen_setCutpointName(String name);

	void _Zenmefen_setConnector(Connector connector);
}
