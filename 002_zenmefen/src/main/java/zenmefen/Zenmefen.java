package zenmefen;

import java.util.Vector;

import zenmefen.options.Options;

/**
 * The entry points of the ZenmeFen compilers.
 */
public class Zenmefen {

	public static void addToClassPath(String path) {
		Options.addToClassPath(path);
	}

	public static void setOutputDir(String dir) {
		Options.setOutputDir(dir);
	}

	public static void compileAspect(String fileName) {
		throw new UnsupportedOperationException("not available yet");
	}

	public static void compileConnector(String fileName) {
		throw new UnsupportedOperationException("not available yet");
	}

	public static void compileTraversal(String fileName) {
		throw new UnsupportedOperationException("not available yet");
	}

	public static void compileRefinement(String fileName) {
		throw new UnsupportedOperationException("not available yet");
	}

	public static void transformBeanInOutputDir(String className, Vector excluded) {
		throw new UnsupportedOperationException("not available yet");
	}
}
