/*
 * Reads the leading dash options with configure, which stores each setting in static state of
 * Options, ConnectorLoader, ConnectorRegistry, ClassTransformer or the Logger. It then picks a
 * class loader: with -hotswap2, the system loader, activated through the installed agent;
 * otherwise a TransformingClassLoader over the connector loading path, into which the connectors
 * are loaded. That loader becomes the context loader, and the named class's main runs with the
 * remaining arguments.
 */
package zenmefen.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenmefen.options.Options;
import zenmefen.runtime.connector.ConnectorLoader;
import zenmefen.runtime.hotswap1.ClassTransformer;
import zenmefen.runtime.hotswap1.TransformingClassLoader;
import zenmefen.runtime.hotswap2.ZenmefenAgent;
import zenmefen.util.logging.Logger;

/**
 * Runs a program with its connectors loaded and its classes trapped:
 * java -cp zenmefen.jar:zenmefen-libs.jar:<class path> zenmefen.runtime.Launcher [options] <main class> [arguments]
 */
public class Launcher {

	private static final String USAGE = "usage: zenmefen.runtime.Launcher [-hotswap1|-hotswap2] [-debug] [-logginglevel 0|1|2]"
			+ " [-loadingpath <path>] [-loadinginterval <ms>] [-loadingpriority <1-10>] [-nojutta] [-cachesize <n>]"
			+ " [-trapallmethods] [-optimizeloadingtime] [-excludedtypes <names>] [-trapaspects] [-allclasses]"
			+ " <main class> [arguments]";

	private static boolean hotswap2 = false;

	public static void main(String[] args) throws Throwable {
		int i;
		try {
			// configure throws IllegalArgumentException for an unknown option and for a missing or
			// non-numeric value.
			i = configure(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.err.println(USAGE);
			System.exit(1);
			// Never reached after exit, but it lets the compiler see that i is assigned below.
			return;
		}
		// No main class is left: for {"-debug"}, configure returns 1, which equals the length.
		if (i >= args.length) {
			System.err.println(USAGE);
			System.exit(1);
		}
		// Skips the main class name: for {"-debug", "app.Main", "x"}, i is 1 and rest is {"x"}, of
		// length 3 - 1 - 1.
		String[] rest = new String[args.length - i - 1];
		System.arraycopy(args, i + 1, rest, 0, rest.length);

		ClassLoader loader;
		if (hotswap2) {
			if (!ZenmefenAgent.isInstalled()) {
				System.err.println("-hotswap2 needs the agent: java -javaagent:zenmefen.jar ...");
				System.exit(1);
			}
			loader = ClassLoader.getSystemClassLoader();
			ZenmefenAgent.activate(loader);
		} else {
			loader = new TransformingClassLoader(Options.toURLs(ConnectorLoader.getLoadingPath()), ClassLoader.getSystemClassLoader());
			ConnectorLoader.loadConnectors(loader);
		}
		// ConnectorRegistry's lazy init and MethodJoinpoint.getMethod both read the context
		// loader.
		Thread.currentThread().setContextClassLoader(loader);
		Method main = Class.forName(args[i], true, loader).getMethod("main", new Class[] { String[].class });
		try {
			main.invoke(null, new Object[] { rest });
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the program's own exception reaches the caller.
			throw e.getTargetException();
		}
	}

	/**
	 * Applies the options; returns the index of the first argument that is none.
	 */
	public static int configure(String[] args) {
		int i = 0;
		// Options end at the first argument without a leading dash, which is the main class; a
		// later option overrides an earlier one, as with -hotswap1 after -hotswap2.
		for (; i < args.length && args[i].startsWith("-"); i++) {
			String a = args[i];
			if (a.equals("-hotswap1")) hotswap2 = false;
			else if (a.equals("-hotswap2")) hotswap2 = true;
			else if (a.equals("-debug")) Options.setDebug(true);
			else if (a.equals("-logginglevel")) Logger.setInstance(new RuntimeLogger(number(args, ++i)));
			else if (a.equals("-loadingpath")) ConnectorLoader.setLoadingPath(value(args, ++i));
			else if (a.equals("-loadinginterval")) ConnectorLoader.setLoadingInterval(number(args, ++i));
			else if (a.equals("-loadingpriority")) ConnectorLoader.setLoadingPriority(number(args, ++i));
			else if (a.equals("-nojutta")) ConnectorRegistry.setCaching(false);
			else if (a.equals("-cachesize")) ConnectorRegistry.setCacheSize(number(args, ++i));
			else if (a.equals("-trapallmethods")) Options.setTransformAllMethods(true);
			else if (a.equals("-optimizeloadingtime")) Options.setOptimizeLoadTime(true);
			else if (a.equals("-excludedtypes")) ClassTransformer.setExcludedTypes(value(args, ++i));
			else if (a.equals("-trapaspects")) ClassTransformer.setTrapAspects(true);
			else if (a.equals("-allclasses")) ClassTransformer.setAllClasses(true);
			else throw new IllegalArgumentException("unknown option " + a);
		}
		return i;
	}

	private static String value(String[] args, int i) {
		// args[i - 1] is the option name, since the caller has already moved i onto its value.
		if (i >= args.length) throw new IllegalArgumentException(args[i - 1] + " needs a value");
		return args[i];
	}

	private static int number(String[] args, int i) {
		try {
			return Integer.parseInt(value(args, i));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(args[i - 1] + " needs a number");
		}
	}
}
