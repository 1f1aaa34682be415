package zenmefen.runtime.hotswap1;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * HotSwap 1 ("replace standard class loader"): loads the application's classes itself (from the
 * class path and the connector loading path) and transforms the ones ClassTransformer chooses.
 * The JDK, ZenmeFen and its libraries come from the parent.
 */
public class TransformingClassLoader extends URLClassLoader {

	public TransformingClassLoader(URL[] loadingPath, ClassLoader parent) {
		super(loadingPath, parent);
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Already defined by this loader.
		Class c = findLoadedClass(name);
		if (c == null) {
			// Helpers of a transformed class come from ClassTransformer, not from a file.
			byte[] b = ClassTransformer.takeHelper(name);
			if (b != null) c = defineClass(name, b, 0, b.length);
		}
		if (c == null && !ClassTransformer.isSystemClass(name)) {
			String path = name.replace('.', '/') + ".class";
			// The parent's copy of the file is read first, but the class is still defined by this
			// loader.
			URL u = getParent().getResource(path);
			if (u == null) u = findResource(path);
			// platform module classes stay with the parent
			if (u != null && !u.getProtocol().equals("jrt")) {
				byte[] b;
				try {
					InputStream in = u.openStream();
					b = in.readAllBytes();
					in.close();
				} catch (java.io.IOException e) {
					// A resource that cannot be read is reported as a missing class.
					throw new ClassNotFoundException(name, e);
				}
				byte[] t = ClassTransformer.shouldTransform(name) ? ClassTransformer.transform(name, b, this, false) : null;
				if (t != null) b = t;
				// Classes left untransformed are still defined here.
				c = defineClass(name, b, 0, b.length);
			}
		}
		// System classes, platform module classes and classes not found go through normal parent
		// delegation.
		if (c == null) return super.loadClass(name, resolve);
		if (resolve) resolveClass(c);
		return c;
	}
}
