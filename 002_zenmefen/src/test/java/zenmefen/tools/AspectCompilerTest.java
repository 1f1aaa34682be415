package zenmefen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import zenmefen.runtime.RuntimeTestSupport;
import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.runtime.aspect.HookHelper;
import zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator;
import zenmefen.runtime.aspect.PCutpointConstructorExecute;
import zenmefen.runtime.aspect.ZenmefenHook;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

/**
 * Zenmefen.compileAspect on the wizard's aspect: the bean and the hook class load, define the
 * advices and carry the pointcut tree; a Java error is reported at its .asp line.
 */
public class AspectCompilerTest {

	/**
	 * The wizard's aspect with a bean field that a hook method and the before advice use.
	 */
	public static final String ASPECT = AspectParserTest.ASPECT.replace("class Logger {\n\t\n", "class Logger {\n\tpublic int count;\n")
			.replace("\t\tbefore() {\n\t\t\t\n", "\t\tpublic void setLevel(int l) { count = l; }\n\t\tbefore() {\n\t\t\tcount++; System.out.println(thisJoinPointObject);\n");

	@Before
	public void noExit() {
		// error() relies on compile errors ending in ZenmeFenStopException rather than a JVM exit.
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
	}

	/**
	 * Writes the file into a new folder whose out/ is the output folder, with the zenmefen classes
	 * on the class path; returns the file.
	 */
	public static File file(String name, String text) throws Exception {
		// Each call gets a fresh temporary folder, so compiles do not see each other's output.
		File dir = Files.createTempDirectory("zf").toFile();
		new File(dir, "out").mkdir();
		Zenmefen.setOutputDir(new File(dir, "out").getPath());
		// The zenmefen runtime classes go on the class path so the generated hook code, which
		// extends ZenmefenHook, compiles.
		Zenmefen.addToClassPath(new File(ZenmefenHook.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		return RuntimeTestSupport.write(dir, name, text);
	}

	public static ClassLoader output() throws Exception {
		// A new loader on every call sees classes compiled after earlier calls. Its parent is the
		// test loader, so runtime types are shared with the test.
		return new URLClassLoader(new URL[] { new File(Options.getOutputDir()).toURI().toURL() }, AspectCompilerTest.class.getClassLoader());
	}

	@Test
	public void wizardAspectCompilesAndLoads() throws Exception {
		Zenmefen.compileAspect(file("Logger.asp", ASPECT).getPath());
		ClassLoader l = output();
		Class bean = l.loadClass("p.Logger");
		Class hook = l.loadClass("p.Logger_Trace");
		String[] advices = { "before", "around", "around_throwing", "around_returning", "after", "after_throwing", "after_returning" };
		for (int i = 0; i < advices.length; i++)
			assertTrue(advices[i], HookHelper.definesAdvice(hook, advices[i]));
		PCutpointConstructorExecute leaf = (PCutpointConstructorExecute) hook.getField("_Zenmefen_cutpointconstructorRep").get(null);
		// The execution pointcut names the hook's first parameter by its index, "0".
		assertEquals("0", leaf.getCalledMethod());
		Object global = bean.newInstance();
		// The hook is built with the bean instance as its enclosing object, so setLevel(3) writes
		// the bean's count.
		Object h = hook.getConstructor(bean).newInstance(global);
		hook.getMethod("setLevel", int.class).invoke(h, 3);
		assertEquals(3, bean.getField("count").get(global));
		// Generated Java source is not left in the output folder.
		assertFalse(new File(Options.getOutputDir(), "p/Logger.java").exists());
	}

	@Test
	public void pointcutOperators() throws Exception {
		Zenmefen.compileAspect(file("Walk.asp", "package p;\nclass Walk {\n\thook Step {\n\t\tStep(a(..x), b(..y)) {\n"
				+ "\t\t\texecution(a) && !cflow(b) || (withincode(b) && call(a));\n\t\t}\n\t\tbefore() { }\n\t}\n}\n").getPath());
		PCutpointConstructorApplicationDesignator or = (PCutpointConstructorApplicationDesignator) output().loadClass("p.Walk_Step")
				.getField("_Zenmefen_cutpointconstructorRep").get(null);
		// && binds tighter than ||, so Or's first child is the And, and the And's second child is
		// the Not.
		PCutpointConstructorApplicationDesignator and = (PCutpointConstructorApplicationDesignator) or.allPointcuts().elementAt(0);
		assertEquals("PCutpointConstructorOr PCutpointConstructorAnd PCutpointConstructorNot", or.getClass().getSimpleName() + " "
				+ and.getClass().getSimpleName() + " " + and.allPointcuts().elementAt(1).getClass().getSimpleName());
	}

	@Test
	public void javaErrorInAdviceAtItsLine() throws Exception {
		assertEquals(20, error(AspectParserTest.ASPECT.replace("throw e;", "throw f;")).getLineNumber());
		// a bracket mistake in a body is the Java compiler's error at its line, not the parser's at the end
		assertEquals(9, error("package p;\n\nclass Logger {\n\thook Trace {\n\t\tTrace(m(..a)) {\n\t\t\texecution(m);\n\t\t}\n"
				+ "\t\tbefore() {\n\t\t\tundefinedCall(;\n\t\t}\n\t}\n}\n").getLineNumber());
	}

	/** The one error of compiling the aspect as Logger.asp. */
	private static CompileError error(String aspect) throws Exception {
		AspectParserTest.Errors errors = new AspectParserTest.Errors();
		Logger.setInstance(errors);
		try {
			Zenmefen.compileAspect(file("Logger.asp", aspect).getPath());
			fail("no stop");
		} catch (ZenmeFenStopException e) {
			assertEquals(1, errors.errors.size());
			CompileError error = (CompileError) errors.errors.elementAt(0);
			assertTrue(error.getSourceName().endsWith("Logger.asp"));
			// The reported text carries no "//" line marker.
			assertEquals(-1, error.getErrorString().indexOf("//"));
			return error;
		} finally {
			// The default logger is put back even when an assertion fails.
			Logger.setInstance(new Logger());
		}
		// Reached only on paths the compiler cannot rule out: fail throws, and the catch returns.
		return null;
	}
}
