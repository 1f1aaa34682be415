package zenmefen.tools.connectorparser;

import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;

/**
 * Parses a connector or traversal connector file into a PConnector.
 */
public class ConnectorParser {

	private ZenmefenParserTokenManager tokens;
	private String fileName;
	private PConnector connector = null;

	public ConnectorParser(ZenmefenParserTokenManager tokens, String fileName) {
		this.tokens = tokens;
		this.fileName = fileName;
	}

	public void start() {
		throw new UnsupportedOperationException("connector parsing is not available yet");
	}

	public PConnector getParsedConnector() {
		return connector;
	}
}
