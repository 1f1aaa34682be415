package zenmefen.runtime.connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import zenmefen.options.Options;
import zenmefen.runtime.ConnectorRegistry;
import zenmefen.runtime.refinements.Refinement;
import zenmefen.runtime.refinements.RefinementManager;
import zenmefen.util.logging.Logger;

/**
 * Loads the connectors: every class of the connector package (folder "Connector") in the entries
 * of the loading path gets its static load(filename) called, and the enabled flag of
 * <Name>.class.conf beside it applied. With an interval the path is scanned again: new, changed
 * and removed connectors and changed .conf files are taken into account.
 */
public class ConnectorLoader implements Runnable {

	private static String loadingPath = null;
	private static int interval = -1;
	private static int priority = Thread.NORM_PRIORITY;
	/**
	 * Parent of every connector class loader; set by loadConnectors before the first scan.
	 */
	private static ClassLoader loader = null;
	// class file path -> { Connector, Long class file time, Long .conf time }
	private static Hashtable loaded = new Hashtable();
	private static Thread thread = null;
	/**
	 * volatile because isLoading reads it without the lock that scan holds.
	 */
	private static volatile Thread loadingThread = null;

	/**
	 * Directories and jars separated by the path separator; the class path by default.
	 */
	public static void setLoadingPath(String path) {
		loadingPath = path;
	}

	public static String getLoadingPath() {
		// Read on every scan, so a changed path takes effect at the next scan.
		return loadingPath != null ? loadingPath : System.getProperty("java.class.path");
	}

	/**
	 * Milliseconds between two scans; -1 (default): no scan after the first.
	 */
	public static void setLoadingInterval(int ms) {
		interval = ms;
	}

	/**
	 * The thread priority (1-10) of the scans.
	 */
	public static void setLoadingPriority(int p) {
		priority = p;
	}

	/**
	 * Loads the connectors through a class loader (their hooks and aspects resolve there) and
	 * starts the scans at the interval.
	 */
	public static synchronized void loadConnectors(ClassLoader aLoader) {
		ConnectorRegistry.setInitialized();
		// A null loader falls back to the system class loader.
		loader = aLoader != null ? aLoader : ClassLoader.getSystemClassLoader();
		scan();
		// The scan thread starts at most once, and only for a positive interval; with the default
		// -1, later calls just scan again.
		if (interval > 0 && thread == null) {
			thread = new Thread(new ConnectorLoader(), "ZenmeFen connector loader");
			// A daemon thread never keeps the JVM alive.
			thread.setDaemon(true);
			// Clamped to 1..10, because setPriority throws IllegalArgumentException outside that
			// range.
			thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
			thread.start();
		}
	}

	public void run() {
		while (true) {
			try {
				// Interrupting the thread ends it. The interval is read each round, so a new
				// setLoadingInterval value applies from the next pause.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			scan();
		}
	}

	/**
	 * True on the thread that is loading connectors (the classes loaded then are aspects).
	 */
	public static boolean isLoading() {
		return loadingThread == Thread.currentThread();
	}

	static synchronized void scan() {
		// Synchronized, so the scan thread and loadConnectors never scan at once. The finally
		// clears loadingThread even when a load throws.
		loadingThread = Thread.currentThread();
		try {
			scanPath();
		} finally {
			loadingThread = null;
		}
	}

	private static void scanPath() {
		Hashtable seen = new Hashtable();
		String folder = Options.getConnectorPackage().replace('.', '/');
		StringTokenizer t = new StringTokenizer(getLoadingPath(), File.pathSeparator);
		while (t.hasMoreTokens()) {
			File root = new File(t.nextToken());
			if (root.isDirectory()) {
				// list() is null when the connector folder is missing or unreadable.
				String[] names = new File(root, folder).list();
				for (int i = 0; names != null && i < names.length; i++)
					if (names[i].endsWith(".class") && names[i].indexOf('$') == -1)
						load(root, new File(new File(root, folder), names[i]), seen);
			} else if (root.isFile() && !loaded.containsKey(root.getPath())) {
				loadJar(root);
			}
		}
		Enumeration e = loaded.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object[] state = (Object[]) loaded.get(key);
			// a removed connector class file
			if (!seen.containsKey(key) && !new File(key).exists()) {
				if (state[0] != null) ConnectorRegistry.unregisterConnector((Connector) state[0]);
				loaded.remove(key);
			}
		}
	}

	private static void load(File root, File classFile, Hashtable seen) {
		String key = classFile.getPath();
		// Marked seen before loading, so a class that fails to load is not taken for removed.
		seen.put(key, key);
		Object[] state = (Object[]) loaded.get(key);
		long time = classFile.lastModified();
		// Strips ".class" (6 characters): Foo.class in the folder of package p gives p.Foo.
		String name = Options.getConnectorPackage() + "." + classFile.getName().substring(0, classFile.getName().length() - 6);
		try {
			// Reloaded only when the class file time differs from the recorded one. A failure
			// records the time too.
			if (state == null || ((Long) state[1]).longValue() != time) {
				// A changed class uses ConnectorClassLoader, which defines the connector package
				// from the file rather than asking the parent first, so the new bytes are used.
				ClassLoader l = state == null ? new URLClassLoader(new URL[] { root.toURI().toURL() }, loader)
						: new ConnectorClassLoader(root, loader);
				// The .conf time starts at -1, so the .conf flag is applied to each newly loaded
				// connector.
				state = new Object[] { load(Class.forName(name, true, l), classFile.getCanonicalPath()), Long.valueOf(time), Long.valueOf(-1) };
				loaded.put(key, state);
			}
			File conf = new File(key + ".conf");
			// Only for a loaded connector whose .conf changed since it was last read.
			if (state[0] != null && conf.exists() && conf.lastModified() != ((Long) state[2]).longValue()) {
				BufferedReader reader = new BufferedReader(new FileReader(conf));
				String line = reader.readLine();
				reader.close();
				((Connector) state[0]).setEnabledImpl(Boolean.valueOf(line == null ? "false" : line.trim()).booleanValue());
				state[2] = Long.valueOf(conf.lastModified());
			}
		} catch (Throwable e) {
			Logger.getInstance().showError("Failed loading connector " + name + ": " + e);
			// Records the file time without a connector, so an unchanged failing file is not
			// retried on every scan.
			loaded.put(key, new Object[] { null, Long.valueOf(time), Long.valueOf(-1) });
		}
	}

	private static void loadJar(File jar) {
		// Recorded before reading, so a jar that fails, or a file that is no jar, is not opened
		// again.
		loaded.put(jar.getPath(), new Object[] { null, Long.valueOf(jar.lastModified()), Long.valueOf(-1) });
		String folder = Options.getConnectorPackage().replace('.', '/') + "/";
		try {
			JarFile file = new JarFile(jar);
			ClassLoader l = new URLClassLoader(new URL[] { jar.toURI().toURL() }, loader);
			Enumeration e = file.entries();
			while (e.hasMoreElements()) {
				String entry = ((JarEntry) e.nextElement()).getName();
				// Only classes directly in the connector folder: no subpackages, no nested
				// classes.
				if (entry.startsWith(folder) && entry.endsWith(".class") && entry.indexOf('$') == -1 && entry.indexOf('/', folder.length()) == -1) {
					// E.g. "p/Foo.class" gives "p.Foo".
					String name = entry.substring(0, entry.length() - 6).replace('/', '.');
					try {
						// The filename given is "<jar>!/<entry>", not a plain file path.
						load(Class.forName(name, true, l), jar.getPath() + "!/" + entry);
					} catch (Throwable ex) {
						Logger.getInstance().showError("Failed loading connector " + name + ": " + ex);
					}
				}
			}
			file.close();
		} catch (Exception e) {
			// not a jar
		}
	}

	// calls the connector's load(filename); null when the class is no connector (a refining
	// class (.ref) goes to RefinementManager)
	private static Connector load(Class c, String filename) throws Exception {
		// A class may be both a refining class and a connector, so it is registered before the
		// connector check.
		if (Refinement.class.isAssignableFrom(c)) RefinementManager.getInstance().registerRefiningClass(c);
		if (!Connector.class.isAssignableFrom(c)) return null;
		// load and getConnector are static, hence the null target. load runs first, with the file
		// name.
		c.getMethod("load", new Class[] { String.class }).invoke(null, new Object[] { filename });
		return (Connector) c.getMethod("getConnector", new Class[0]).invoke(null, new Object[0]);
	}

	/**
	 * Loads a changed connector class again: the connector package from its folder, the rest
	 * from the parent.
	 */
	private static class ConnectorClassLoader extends ClassLoader {

		private File root;

		ConnectorClassLoader(File root, ClassLoader parent) {
			super(parent);
			this.root = root;
		}

		/**
		 * Synchronized like ClassLoader's default loadClass, so one name is not defined twice;
		 * defineClass would then throw LinkageError.
		 */
		protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only the connector package is read from root. Everything else, and a connector class
			// whose file is missing, goes to the parent.
			if (name.startsWith(Options.getConnectorPackage() + ".")) {
				Class c = findLoadedClass(name);
				if (c != null) return c;
				File f = new File(root, name.replace('.', '/') + ".class");
				if (f.exists()) {
					try {
						byte[] b = Files.readAllBytes(f.toPath());
						return defineClass(name, b, 0, b.length);
					} catch (java.io.IOException e) {
						// An unreadable file ends the lookup instead of falling back to the
						// parent's older class.
						throw new ClassNotFoundException(name);
					}
				}
			}
			return super.loadClass(name, resolve);
		}
	}
}
