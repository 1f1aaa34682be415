package zenmefen.runtime.hotswap2;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.StringTokenizer;
import java.util.Vector;

import zenmefen.runtime.Launcher;
import zenmefen.runtime.connector.ConnectorLoader;
import zenmefen.runtime.hotswap1.ClassTransformer;

/**
 * HotSwap 2: java -javaagent:zenmefen.jar[=options] transforms the classes ClassTransformer
 * chooses while they are loaded. With options (the launcher's, separated by commas) the agent
 * loads the connectors itself; without, the launcher (-hotswap2) does it.
 */
public class ZenmefenAgent implements ClassFileTransformer {

	private static Instrumentation instrumentation = null;
	/**
	 * Written by the thread that loads the connectors and read by every class-loading thread.
	 */
	private static volatile boolean active = false;

	public static void premain(String args, Instrumentation inst) {
		instrumentation = inst;
		// Registered first; transform passes every class until activate runs.
		inst.addTransformer(new ZenmefenAgent());
		// Options are split on commas: "a,b" gives { "a", "b" }, and empty tokens are dropped.
		if (args != null && args.length() > 0) {
			Vector v = new Vector();
			StringTokenizer t = new StringTokenizer(args, ",");
			while (t.hasMoreTokens())
				v.add(t.nextToken());
			String[] a = new String[v.size()];
			v.copyInto(a);
			Launcher.configure(a);
			activate(ClassLoader.getSystemClassLoader());
		}
	}

	public static boolean isInstalled() {
		return instrumentation != null;
	}

	/**
	 * Loads the connectors through the application's class loader and starts transforming.
	 */
	public static void activate(ClassLoader loader) {
		// Connectors come first, since shouldTransform asks them which classes to trap.
		ConnectorLoader.loadConnectors(loader);
		active = true;
	}

	public byte[] transform(ClassLoader loader, String className, Class redefined, ProtectionDomain domain, byte[] bytes) {
		// Only first loads are transformed; redefinitions, bootstrap classes (null loader) and
		// classes without a name pass.
		if (!active || loader == null || className == null || redefined != null) return null;
		// Internal names use slashes: a/b/C becomes a.b.C.
		String name = className.replace('/', '.');
		if (!ClassTransformer.shouldTransform(name)) return null;
		return ClassTransformer.transform(name, bytes, loader, true);
	}
}
