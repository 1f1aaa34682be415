/*
 * Builds a small program from an aspect whose hook has a refinable policy method, a connector with
 * two hook instances and, optionally, a refining class. It then runs the program through the
 * launcher and compares the printed lines. Each test first calls program to fill a fresh output
 * folder and then launch to run it. The tests check the refining body, the default body, a
 * connector-supplied body that applies to hook0 only, and compile errors reported at their source
 * lines.
 */
package zenmefen.runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import zenmefen.Zenmefen;
import zenmefen.tools.AspectParserTest;

/**
 * A hook's refinable method called from its before advice, refined by a .ref refining class and
 * by a connector for one hook instance; the program runs through the launcher.
 */
public class RefinementTest {

	static final String ASPECT =
		"package p;\n" +
		"\n" +
		"class Security {\n" +
		"	hook Check {\n" +
		"		public String tag = \"\";\n" +
		"		Check(method(..args)) {\n" +
		"			execution(method);\n" +
		"		}\n" +
		"		public void setTag(String t) {\n" +
		"			tag = t;\n" +
		"		}\n" +
		"		refinable Object policy(int level) {\n" +
		"			return \"allow \" + level;\n" +
		"		}\n" +
		"		before() {\n" +
		"			System.out.println(tag + policy(1));\n" +
		"		}\n" +
		"	}\n" +
		"}\n";

	/**
	 * String.format in program fills %s: an empty string leaves hook0 a plain instance, while a
	 * brace block gives hook0 its own policy body; hook1 never gets one.
	 */
	static final String CONNECTOR =
		"static connector Guard {\n" +
		"	p.Security.Check hook0 = new p.Security.Check(int q.App.work(int))%s;\n" +
		"	p.Security.Check hook1 = new p.Security.Check(void q.App.rest());\n" +
		"	hook0.setTag(\"A:\");\n" +
		"	hook1.setTag(\"B:\");\n" +
		"}\n";

	static final String REFINING =
		"package p;\n" +
		"\n" +
		"class Deny refining p.Security.Check {\n" +
		"	public Object policy(int level) {\n" +
		"		return \"deny \" + thisJoinPoint.getMethodName() + \" \" + thisHook.tag + level;\n" +
		"	}\n" +
		"}\n";

	static final String APP =
		"package q;\n" +
		"public class App {\n" +
		"	public int work(int x) { System.out.println(\"work \" + x); return x + 1; }\n" +
		"	public void rest() { System.out.println(\"rest\"); }\n" +
		"	public static void main(String[] a) {\n" +
		"		new App().work(4);\n" +
		"		new App().rest();\n" +
		"	}\n" +
		"}\n";

	static File program(String implementation, String refining) throws Exception {
		File out = new File(RuntimeTestSupport.tempDir("ref"), "out");
		out.mkdirs();
		RuntimeTestSupport.compile(out, "q.App", APP);
		RuntimeTestSupport.zenmefen(out, "Security.asp", ASPECT);
		RuntimeTestSupport.zenmefen(out, "Guard.con", String.format(CONNECTOR, implementation));
		// The refining file is written beside out, not inside it; with null no refinement is
		// compiled, so policy keeps the aspect's default body.
		if (refining != null) Zenmefen.compileRefinement(RuntimeTestSupport.write(out.getParentFile(), "Deny.ref", refining).getPath());
		return out;
	}

	static String launch(File out) throws Exception {
		// RuntimeTestSupport.launch strips the transformer's progress lines and appends "exit
		// <code>" last.
		return RuntimeTestSupport.launch(out, new String[] { "-optimizeloadingtime" }, "q.App");
	}

	@Test
	public void theRefiningClassRuns() throws Exception {
		// before prints tag + policy(1); for work this is "A:" + "deny work A:1", built from the
		// join point's method name, the hook's tag and the level.
		assertEquals("A:deny work A:1\nwork 4\nB:deny rest B:1\nrest\nexit 0\n", launch(program("", REFINING)));
	}

	@Test
	public void withoutARefinementTheDefaultBodyRuns() throws Exception {
		assertEquals("A:allow 1\nwork 4\nB:allow 1\nrest\nexit 0\n", launch(program("", null)));
	}

	@Test
	public void theConnectorsImplementationWinsForItsHookInstance() throws Exception {
		String implementation = " {\n		public Object policy(int level) { return \"connector \" + thisHook.tag + (level + 1); }\n	}";
		// hook0's connector body returns "connector A:" + (1 + 1) = "connector A:2" in place of
		// the refining class, while hook1 still prints the Deny result.
		assertEquals("A:connector A:2\nwork 4\nB:deny rest B:1\nrest\nexit 0\n", launch(program(implementation, REFINING)));
	}

	@Test
	public void errorsAtTheirRefiningClassAndConnectorLines() throws Exception {
		// The output folder is built only so that the bad files below compile against the same
		// aspect and connector.
		File out = program("", null);
		assertEquals(5, AspectParserTest.errorLine(RuntimeTestSupport.write(out.getParentFile(), "Bad.ref", REFINING.replace("thisHook.tag", "nothing"))));
		assertEquals(4, AspectParserTest.errorLine(RuntimeTestSupport.write(out.getParentFile(), "Bad.ref", REFINING.replace("policy(int", "other(int"))));
		assertEquals(2, AspectParserTest.errorLine(RuntimeTestSupport.write(out.getParentFile(), "Bad.con", String.format(CONNECTOR, " { public Object other() { return null; } }"))));
	}
}
