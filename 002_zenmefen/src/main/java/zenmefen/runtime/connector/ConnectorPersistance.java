package zenmefen.runtime.connector;

import java.io.FileWriter;
import java.io.IOException;

import zenmefen.util.logging.Logger;

/**
 * Saves a connector's enabled flag in <class file>.conf (read again when it is loaded).
 */
public class ConnectorPersistance {

	public static void saveConnector(Connector c) {
		// A connector with no file name has nowhere to save, so its flag is not kept.
		if (c.getFilename() == null) return;
		try {
			// Overwrites the whole file, which then holds only "true" or "false".
			FileWriter out = new FileWriter(c.getFilename() + ".conf");
			out.write(String.valueOf(c.isEnabled()));
			out.close();
		} catch (IOException e) {
			Logger.getInstance().showError("Cannot save connector " + c.getName() + ": " + e.getMessage());
		}
	}
}
