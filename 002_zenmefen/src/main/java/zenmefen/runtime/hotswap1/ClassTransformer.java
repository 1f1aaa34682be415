package zenmefen.runtime.hotswap1;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import javassist.bytecode.ClassFile;
import javassist.bytecode.FieldInfo;
import zenmefen.options.Options;
import zenmefen.runtime.ConnectorRegistry;
import zenmefen.runtime.aspect.ISignatureMatcher;
import zenmefen.runtime.connector.Connector;
import zenmefen.runtime.connector.ConnectorLoader;
import zenmefen.runtime.connector.HookElement;
import zenmefen.util.RegexpMatcher;
import zenmefen.util.logging.Logger;

/**
 * Chooses the classes to trap and transforms them with RuntimeBeanTransformerJavassist, for the
 * HotSwap 1 class loader and the HotSwap 2 agent. The generated field and callback classes of a
 * transformed class are kept here until its class loader defines them.
 */
public class ClassTransformer {

	// never transformed: the JDK, ZenmeFen and its libraries
	private static final String[] SYSTEM = { "java.", "javax.", "jdk.", "sun.", "com.sun.", "zenmefen.", "javassist.", "gnu.regexp.", "org.junit.", "junit." };

	/**
	 * Patterns from setExcludedTypes; each call adds to them.
	 */
	private static Vector excludedTypes = new Vector();
	private static boolean trapAspects = false;
	private static boolean allClasses = false;
	// helper class name -> bytes; transformed class name -> Vector of its helper names
	private static Hashtable helpers = new Hashtable();
	/**
	 * Filled only on the agent path; defineHelpers takes the list out again.
	 */
	private static Hashtable helpersOf = new Hashtable();
	/**
	 * Shared pool, built on the first transform call.
	 */
	private static ClassPool pool = null;
	/**
	 * Loaders whose class path is already on the pool, so each is appended once.
	 */
	private static WeakHashMap loaders = new WeakHashMap();
	/**
	 * Only a nested call on the same thread can see this set, because transform is synchronized.
	 */
	private static boolean transforming = false;

	private static RuntimeBeanTransformerJavassist transformer = new RuntimeBeanTransformerJavassist();

	/**
	 * Classes never transformed: names separated by commas, semicolons or spaces, a star stands
	 * for any text ("q.*").
	 */
	public static void setExcludedTypes(String list) {
		// Delimiters are comma, semicolon, space, tab and newline; empty tokens are skipped.
		StringTokenizer t = new StringTokenizer(list, ",; \t\n");
		while (t.hasMoreTokens())
			excludedTypes.add(t.nextToken());
	}

	/**
	 * Also transform the aspect beans (the classes the connectors load); hooks never are.
	 */
	public static void setTrapAspects(boolean b) {
		trapAspects = b;
	}

	/**
	 * Transform every class that is not excluded, not only the ones the connectors' signatures
	 * name (so that connectors loaded later can advise them).
	 */
	public static void setAllClasses(boolean b) {
		allClasses = b;
	}

	public static boolean isSystemClass(String name) {
		// Plain prefix test. The trailing dots keep a prefix such as "java." from matching other
		// packages like "javafx.".
		for (int i = 0; i < SYSTEM.length; i++)
			if (name.startsWith(SYSTEM[i])) return true;
		return false;
	}

	/**
	 * True when the class must be transformed: not excluded, and named by a connector.
	 */
	public static boolean shouldTransform(String name) {
		// Connector classes themselves are never trapped.
		if (isSystemClass(name) || name.startsWith(Options.getConnectorPackage() + ".")) return false;
		// Generated field and callback classes of a transformed class.
		if (name.indexOf("$_ZenmeFen_FIELDS") != -1 || name.indexOf("$CallbackClass") != -1) return false;
		// While the connector loader runs, the classes it loads are aspect beans; they pass unless
		// trapAspects is set.
		if (!trapAspects && ConnectorLoader.isLoading()) return false;
		for (int i = 0; i < excludedTypes.size(); i++)
			if (RegexpMatcher.match((String) excludedTypes.elementAt(i), name)) return false;
		// Checked after the exclusions, so exclusions still apply when allClasses is set.
		if (allClasses) return true;
		// Otherwise the class is trapped only when a signature of some connector's hook may match
		// it; with no connectors, nothing is trapped.
		Connector[] cs = ConnectorRegistry.getConnectors();
		for (int i = 0; i < cs.length; i++) {
			Enumeration e = cs[i].getCutpoints();
			while (e.hasMoreElements()) {
				Enumeration m = cs[i].getMethodHashtable((HookElement) e.nextElement()).elements();
				while (m.hasMoreElements())
					if (((ISignatureMatcher) m.nextElement()).mayMatchClass(name)) return true;
			}
		}
		return false;
	}

	/**
	 * The transformed class file, or null when the class is left as it is (hooks, classes
	 * transformed already, nothing to trap, errors).
	 * @param defineHelpers the class defines its field and callback classes itself, from its
	 * static initializer (agent); else its class loader asks takeHelper
	 */
	public static synchronized byte[] transform(String name, byte[] bytes, ClassLoader loader, boolean defineHelpers) {
		// classes loaded while transforming (the compiler's) are left alone
		if (transforming) return null;
		transforming = true;
		// The output folder is restored in finally.
		String outputDir = Options.getOutputDir();
		try {
			// Parses the given bytes rather than looking the name up, so the class is transformed
			// exactly as it is being loaded.
			CtClass c = pool(loader).makeClass(new ByteArrayInputStream(bytes));
			// Hooks and classes that already call ConnectorRegistry (transformed before) pass
			// through; detach drops them from the pool.
			if (isHook(c.getClassFile()) || c.getRefClasses().contains(ConnectorRegistry.class.getName())) {
				c.detach();
				return null;
			}
			// false means nothing to trap, and the class loads unchanged.
			if (!transformer.transformBean(name, withPrivateMethods(c, new Vector()), false, null)) return null;
			c = transformer.getDecompiledClass();
			// insertBefore runs this ahead of the class's own static code, so the helpers exist
			// before that code uses them.
			if (defineHelpers)
				c.makeClassInitializer().insertBefore(ClassTransformer.class.getName() + ".defineHelpers(java.lang.invoke.MethodHandles.lookup());");
			Vector names = new Vector();
			names.add(transformer.getCallbackClassFullname());
			names.add(transformer.getFieldClass().getName());
			// Helper bytes are read from the temp folder where they were compiled, keyed by class
			// name.
			for (int i = 0; i < names.size(); i++) {
				String n = (String) names.elementAt(i);
				helpers.put(n, Files.readAllBytes(new File(Options.getTempDir(), n.replace('.', '/') + ".class").toPath()));
			}
			// The class loader path needs no list, because it pulls helpers by name through
			// takeHelper.
			if (defineHelpers) helpersOf.put(name, names);
			byte[] res = c.toBytecode();
			// Detached so the pool does not keep the class and a later load of the same name
			// parses fresh bytes.
			c.detach();
			return res;
		} catch (Throwable e) {
			Logger.getInstance().showError("Failed transforming class " + name + ": " + e);
			return null;
		} finally {
			// Runs on every path, so the output folder is restored and the guard cleared even
			// after a failure.
			Options.setOutputDir(outputDir);
			transforming = false;
		}
	}

	private static ClassPool pool(ClassLoader loader) {
		if (pool == null) {
			// true includes the system class path.
			pool = new ClassPool(true);
			try {
				// the callback classes compiled with javac
				pool.insertClassPath(Options.getTempDir().getPath());
			} catch (javassist.NotFoundException e) {
				Logger.getInstance().showError(e);
			}
			// Lets the pool find ZenmeFen's own classes through the loader that loaded this class.
			pool.appendClassPath(new ClassClassPath(ClassTransformer.class));
			transformer.setClassPool(pool);
		}
		// A null (bootstrap) loader adds nothing.
		if (loader != null && !loaders.containsKey(loader)) {
			loaders.put(loader, loader);
			pool.appendClassPath(new LoaderClassPath(loader));
		}
		return pool;
	}

	/**
	 * Rewrites a class file of the output folder (Zenmefen.transformBeanInOutputDir): the
	 * transformed class and its field and callback classes replace it there, so that a plain java
	 * run with zenmefen.jar is advised. A class transformed already is left as it is.
	 */
	public static synchronized boolean transformInOutputDir(String className, Vector excluded) {
		String outputDir = Options.getOutputDir();
		File dir = new File(outputDir, className.replace('.', '/')).getParentFile();
		String simple = className.substring(className.lastIndexOf('.') + 1);
		File temp = new File(Options.getTempDir(), className.replace('.', '/')).getParentFile();
		RuntimeBeanTransformerJavassist t = new RuntimeBeanTransformerJavassist();
		try {
			// Puts the output folder on the class path read just below, so the pool finds the
			// class there.
			Options.addToClassPath(outputDir);
			ClassPool p = new ClassPool(true);
			p.appendClassPath(new ClassClassPath(ClassTransformer.class));
			StringTokenizer tokens = new StringTokenizer(Options.getClassPath(), Options.PATH_SEPARATOR);
			while (tokens.hasMoreTokens()) {
				try {
					p.appendClassPath(tokens.nextToken());
				} catch (javassist.NotFoundException e) {
					// a missing entry
				}
			}
			// The temp folder is prepended, so helper classes compiled there are found before
			// older copies on the class path.
			p.insertClassPath(Options.getTempDir().getPath());
			CtClass c = p.get(className);
			// A call to ConnectorRegistry marks a class transformed already.
			if (c.getRefClasses().contains(ConnectorRegistry.class.getName())) return false;
			// the helpers of an earlier transformation
			String[] old = temp.list();
			// Cleared first so the copy step below only picks up this run's helpers; list() gives
			// null when the folder does not exist.
			for (int i = 0; old != null && i < old.length; i++)
				if (isHelperFile(old[i], simple))
					new File(temp, old[i]).delete();
			t.setClassPool(p);
			if (!t.transformBean(className, withPrivateMethods(c, new Vector(excluded)))) return false;
			String[] names = temp.list();
			// Copies the transformed class and its helpers next to the original, replacing them.
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(simple + ".class") || (names[i].endsWith(".class") && isHelperFile(names[i], simple)))
					Files.copy(new File(temp, names[i]).toPath(), new File(dir, names[i]).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			Logger.getInstance().showError("Failed transforming class " + className + ": " + e);
			return false;
		} finally {
			Options.setOutputDir(outputDir);
			if (pool != null) transformer.setClassPool(pool);
		}
	}

	// a file of the field or callback class of the class simple
	private static boolean isHelperFile(String file, String simple) {
		// Prefix test on the simple name: for class A, "A$CallbackClass.class" counts but
		// "AB$CallbackClass.class" does not.
		return file.startsWith(simple + "$_ZenmeFen_FIELDS") || file.startsWith(simple + "$CallbackClass");
	}

	// the callback cannot call private methods: they are not trapped (by name)
	private static Vector withPrivateMethods(CtClass c, Vector excluded) {
		javassist.CtMethod[] ms = c.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++)
			if (javassist.Modifier.isPrivate(ms[i].getModifiers())) excluded.add(ms[i].getName());
		// Adds to the given vector and returns that same vector.
		return excluded;
	}

	// a generated hook class (or a hand-written one): it extends ZenmefenHook or has a pointcut
	private static boolean isHook(ClassFile f) {
		// Reads only the class file, so no class is loaded to check it.
		if ("zenmefen.runtime.aspect.ZenmefenHook".equals(f.getSuperclass())) return true;
		java.util.Iterator i = f.getFields().iterator();
		while (i.hasNext())
			if (((FieldInfo) i.next()).getName().equals("_Zenmefen_cutpointconstructorRep")) return true;
		return false;
	}

	/**
	 * The bytes of a generated field or callback class, once.
	 */
	public static synchronized byte[] takeHelper(String name) {
		// remove makes a second request for the same name return null, so each helper is handed
		// out once.
		return (byte[]) helpers.remove(name);
	}

	/**
	 * Called from the static initializer of a class transformed by the agent: defines its field
	 * and callback classes beside it.
	 */
	public static void defineHelpers(MethodHandles.Lookup lookup) throws IllegalAccessException {
		Vector names;
		// Only taking the list needs this lock; takeHelper takes it again for each helper.
		synchronized (ClassTransformer.class) {
			names = (Vector) helpersOf.remove(lookup.lookupClass().getName());
		}
		for (int i = 0; names != null && i < names.size(); i++) {
			byte[] b = takeHelper((String) names.elementAt(i));
			// Defined in the loader and package of the lookup class, next to the transformed
			// class; a helper taken already is skipped.
			if (b != null) lookup.defineClass(b);
		}
	}
}
