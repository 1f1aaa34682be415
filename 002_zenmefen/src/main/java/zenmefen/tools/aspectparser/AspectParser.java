package zenmefen.tools.aspectparser;

import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;

/**
 * Parses an aspect file into a PAspect.
 */
public class AspectParser {

	private ZenmefenParserTokenManager tokens;
	private String fileName;
	private PAspect aspect = null;

	public AspectParser(ZenmefenParserTokenManager tokens, String fileName) {
		this.tokens = tokens;
		this.fileName = fileName;
	}

	public void start() {
		throw new UnsupportedOperationException("aspect parsing is not available yet");
	}

	public PAspect getParsedAspect() {
		return aspect;
	}
}
