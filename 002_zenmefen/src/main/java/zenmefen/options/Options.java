package zenmefen.options;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The settings of the ZenmeFen compilers and runtime. All settings are static: one compiler or
 * runtime per virtual machine.
 */
public class Options {

	/**
	 * Read once when the class loads; later changes to these system properties are not seen.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	public static final String PATH_SEPARATOR = System.getProperty("path.separator");
	public static final String NEWLINE = System.getProperty("line.separator");

	private static final String VERSION = "1.0.0";

	private static String outputDir = ".";
	/**
	 * Starts as the class path of this virtual machine; addToClassPath puts new entries in front
	 * of it.
	 */
	private static String classPath = System.getProperty("java.class.path");
	private static String target = "1.5";
	private static ClassLoader classLoader = null;
	private static File tempDir = null;
	private static boolean systemExitAllowed = true;
	private static boolean systemExitException = false;
	private static boolean deleteTempFiles = true;
	private static boolean transformBean = false;
	private static boolean transformAllMethods = false;
	private static boolean optimizeLoadTime = false;
	private static boolean debug = false;

	public static String getVersion() {
		return VERSION;
	}

	public static String getOutputDir() {
		return outputDir;
	}

	public static void setOutputDir(String dir) {
		outputDir = dir;
	}

	/**
	 * The class path the compilers use: the output folder first, then every added path.
	 */
	public static String getClassPath() {
		// The output folder always comes first, so classes just written there are found before
		// copies on added paths. With outputDir "out" and classPath "a.jar", Unix gives
		// "out:a.jar".
		return outputDir + PATH_SEPARATOR + classPath;
	}

	public static void addToClassPath(String path) {
		// Paths already on the class path are not added twice.
		StringTokenizer t = new StringTokenizer(classPath, PATH_SEPARATOR);
		while (t.hasMoreTokens())
			if (t.nextToken().equals(path)) return;
		// Prepended, so the path added last is searched before the ones added earlier.
		classPath = path + PATH_SEPARATOR + classPath;
	}

	/**
	 * The package of the generated connectors: the folder the introspector and the runtime read.
	 */
	public static String getConnectorPackage() {
		return "Connector";
	}

	public static String getTarget() {
		return target;
	}

	public static void setTarget(String aTarget) {
		target = aTarget;
	}

	public static ClassLoader getClassLoader() {
		// The fallback is taken on every call, so setClassLoader(null) restores the default.
		if (classLoader == null) return Options.class.getClassLoader();
		return classLoader;
	}

	public static void setClassLoader(ClassLoader loader) {
		classLoader = loader;
	}

	/**
	 * Loads a class through the class loader set with setClassLoader, falling back to a loader
	 * over the class path of the compilers.
	 */
	public static Class loadClass(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name, true, getClassLoader());
		} catch (ClassNotFoundException e) {
			// A new loader is made for each failed lookup, with the set loader as parent. The
			// parent is asked first, so this only adds classes found on the compilers' class path
			// alone.
			return Class.forName(name, true, new java.net.URLClassLoader(toURLs(getClassPath()), getClassLoader()));
		}
	}

	/**
	 * The URLs of the entries of a path (separated by PATH_SEPARATOR).
	 */
	public static java.net.URL[] toURLs(String path) {
		StringTokenizer t = new StringTokenizer(path, PATH_SEPARATOR);
		// Sized by countTokens before any token is taken. StringTokenizer skips empty entries, so
		// "a::b" gives two URLs.
		java.net.URL[] urls = new java.net.URL[t.countTokens()];
		try {
			for (int i = 0; i < urls.length; i++)
				urls[i] = new File(t.nextToken()).toURI().toURL();
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException(e.toString());
		}
		return urls;
	}

	public static boolean isClass(String name) {
		// Any Throwable counts as "not a class", including linkage errors and errors of static
		// initialisers, since loadClass initialises the class.
		try {
			loadClass(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * A ZenmeFen bean is a class that is part of ZenmeFen itself; those are never transformed.
	 */
	public static boolean isZenmeFenBean(String name) {
		return name.startsWith("zenmefen.");
	}

	public static File getTempDir() {
		if (tempDir == null) {
			try {
				// Created once and then kept. If it cannot be created, the system temp folder
				// itself is used.
				tempDir = java.nio.file.Files.createTempDirectory("zenmefen").toFile();
			} catch (java.io.IOException e) {
				tempDir = new File(System.getProperty("java.io.tmpdir"));
			}
		}
		return tempDir;
	}

	public static boolean deleteTempFiles() {
		return deleteTempFiles;
	}

	public static void setDeleteTempFiles(boolean b) {
		deleteTempFiles = b;
	}

	public static boolean transformBean() {
		return transformBean;
	}

	public static void setTransformBean(boolean b) {
		transformBean = b;
	}

	public static boolean transformAllMethods() {
		return transformAllMethods;
	}

	public static void setTransformAllMethods(boolean b) {
		transformAllMethods = b;
	}

	public static boolean optimizeLoadTime() {
		return optimizeLoadTime;
	}

	public static void setOptimizeLoadTime(boolean b) {
		optimizeLoadTime = b;
	}

	public static boolean showDebugOutput() {
		return debug;
	}

	public static void setDebug(boolean b) {
		debug = b;
	}

	public static boolean isWindows() {
		return File.separatorChar == '\\';
	}

	public static boolean systemExitAllowed() {
		return systemExitAllowed;
	}

	public static void setSystemExitAllowed(boolean b) {
		systemExitAllowed = b;
	}

	public static boolean systemExitException() {
		return systemExitException;
	}

	public static void setSystemExitException(boolean b) {
		systemExitException = b;
	}

	/**
	 * Stops a compile after an error: exits when allowed, else throws ZenmeFenStopException when
	 * exceptions are on, else returns.
	 */
	public static void stop() {
		// Exiting wins when both are on; with neither, stop() returns and the caller goes on after
		// the error.
		if (systemExitAllowed) System.exit(1);
		if (systemExitException) throw new ZenmeFenStopException();
	}

	/**
	 * Called by a transformed method when its trap fails: runtime exceptions and errors of the
	 * advice or the method go on to the caller, other exceptions are wrapped.
	 */
	public static void doDebugException(Exception e) {
		if (debug) e.printStackTrace();
		// Checked exceptions are wrapped so they can leave trap code whose signature does not
		// declare them. With debug on, the trace is printed first either way.
		if (e instanceof RuntimeException) throw (RuntimeException) e;
		throw new java.lang.reflect.UndeclaredThrowableException(e);
	}
}
