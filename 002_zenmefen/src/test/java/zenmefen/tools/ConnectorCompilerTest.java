package zenmefen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import zenmefen.runtime.RuntimeTestSupport;
import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.runtime.connector.Connector;
import zenmefen.util.javacompiler.JavaCompiler;
import zenmefen.util.logging.Logger;

/**
 * Zenmefen.compileConnector on the wizard's connector, with the aspect compiled first; errors
 * are reported at their .con line.
 */
public class ConnectorCompilerTest {

	/**
	 * Runs before each test, so the exit settings hold whatever an earlier test in the same VM
	 * changed.
	 */
	@Before
	public void noExit() {
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
	}

	@Test
	public void wizardConnectorCompiles() throws Exception {
		File asp = AspectCompilerTest.file("Logger.asp", AspectCompilerTest.ASPECT);
		Zenmefen.compileAspect(asp.getPath());
		File strategy = RuntimeTestSupport.write(new File(Options.getOutputDir()), "q/MyStrategy.java", "package q;\n"
				+ "public class MyStrategy implements zenmefen.runtime.connector.CombinationStrategy {\n"
				+ "	public MyStrategy(Object a, Object b) { }\n"
				+ "	public zenmefen.runtime.connector.HookList validateCombinations(zenmefen.runtime.connector.HookList l) { return l; }\n}\n");
		JavaCompiler compiler = new JavaCompiler();
		compiler.compile(strategy.getPath(), Options.getClassPath());
		// An empty error Vector prints as "[]", and comparing strings puts any compiler messages
		// into the failure text.
		assertEquals("[]", compiler.getErrors().toString());
		Zenmefen.compileConnector(RuntimeTestSupport.write(asp.getParentFile(), "Tracing.con", AspectParserTest.CONNECTOR).getPath());
		assertTrue(new File(Options.getOutputDir(), "Connector/Tracing.class").exists());
		Class c = AspectCompilerTest.output().loadClass("Connector.Tracing");
		assertTrue(Connector.class.isAssignableFrom(c));
		// getConnector is static, hence the null receiver, and must return an instance of the
		// generated class itself.
		assertTrue(c.isInstance(c.getMethod("getConnector").invoke(null)));
	}

	@Test
	public void errorsAtTheirConnectorLine() throws Exception {
		File asp = AspectCompilerTest.file("Logger.asp", "package p;\nclass Logger {\n\thook Trace {\n"
				+ "\t\tTrace(m(..a)) { execution(m); }\n\t\tafter() { }\n\t}\n}\n");
		Zenmefen.compileAspect(asp.getPath());
		String hook0 = "connector Bad {\n\tp.Logger.Trace hook0 = new p.Logger.Trace(* *.*(*));\n";
		assertEquals(3, error(asp, hook0 + "\tp.Logger.Nope hook1 = new p.Logger.Nope(* *.*(*));\n}\n"));
		// The aspect above declares only after(), so a before() call on hook0 is an error.
		assertEquals(3, error(asp, hook0 + "\thook0.before();\n}\n"));
		assertEquals(3, error(asp, hook0 + "\thook0.setLevel(2);\n}\n"));
	}

	/**
	 * Compiles the connector beside the aspect; returns the line of its one error.
	 */
	private int error(File asp, String text) throws Exception {
		return AspectParserTest.errorLine(RuntimeTestSupport.write(asp.getParentFile(), "Bad.con", text));
	}
}
