package zenmefen.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameterInput;
import zenmefen.tools.jascoparser.PJavaCode;

/**
 * A small program run in a child JVM with the launcher; hand-written hooks (p.Logger) and a
 * connector generated from a hand-made model.
 */
public class LauncherTest {

	static final String APP =
		"package q;\n" +
		"public class App {\n" +
		"	public int work(int x) { System.out.println(\"work \" + x); return x + 1; }\n" +
		"	public void fail() { System.out.println(\"fail\"); throw new IllegalStateException(\"boom\"); }\n" +
		"	public static void main(String[] a) {\n" +
		"		App app = new App();\n" +
		"		System.out.println(\"result \" + app.work(4));\n" +
		"		try { app.fail(); } catch (RuntimeException e) { System.out.println(\"caught \" + e.getMessage()); }\n" +
		"	}\n" +
		"}\n";

	static final String ADVISED =
		"B:before main\n" +
		"B:before work\n" +
		"A:before work\n" +
		"A:around work\n" +
		"work 4\n" +
		"B:after work\n" +
		"result 50\n" +
		"B:before fail\n" +
		"fail\n" +
		"B:after throwing boom\n" +
		"B:after fail\n" +
		"caught boom\n" +
		"B:after main\n" +
		"exit 0\n";

	static final String PLAIN = "work 4\nresult 5\nfail\ncaught boom\nexit 0\n";

	/**
	 * hook0 (tag A:) on work, hook1 (tag B:) on work and fail; order: hook1.before(),
	 * hook0.before(), hook0.around(), hook1.after().
	 */
	static File program(String strategy) throws Exception {
		File out = RuntimeTestSupport.tempDir("launch");
		RuntimeTestSupport.compileLogger(out, "new zenmefen.runtime.aspect.PCutpointConstructorExecute(\"0\")");
		RuntimeTestSupport.compile(out, "q.App", APP);
		PConnector c = new PConnector("Tracing", "Tracing.con");
		c.setStaticConnector(true);
		c.addCutpointDeclaration(RuntimeTestSupport.hook("hook0", new PCutpointDeclarationParameterInput[] {
				RuntimeTestSupport.signature("int", "q.App", "work", new String[] { "int" }) }));
		c.addCutpointDeclaration(RuntimeTestSupport.hook("hook1", new PCutpointDeclarationParameterInput[] {
				RuntimeTestSupport.signature("*", "q.App", "*", new String[] { "*" }) }));
		RuntimeTestSupport.execution(c, "hook1", 0, 0);
		RuntimeTestSupport.execution(c, "hook0", 0, 1);
		RuntimeTestSupport.execution(c, "hook0", 2, 2);
		RuntimeTestSupport.execution(c, "hook1", 1, 3);
		c.getCutpointMethodExecutions().add("hook0.setTag(\"A:\");");
		c.getCutpointMethodExecutions().add("hook1.setTag(\"B:\");");
		if (strategy != null) {
			RuntimeTestSupport.compile(out, "q.Strategy", strategy);
			PJavaCode code = new PJavaCode();
			code.addJavaCode("addCombinationStrategy(new q.Strategy(myinstance.hook0, myinstance.hook1));", 9);
			c.getAspectJavaCode().addJavaCode(code);
		}
		RuntimeTestSupport.generate(out, c);
		return out;
	}

	static String launch(File out, String[] options) throws Exception {
		String[] args = new String[options.length + 2];
		args[0] = "zenmefen.runtime.Launcher";
		System.arraycopy(options, 0, args, 1, options.length);
		args[args.length - 1] = "q.App";
		return RuntimeTestSupport.program(RuntimeTestSupport.run(out, new String[0], args));
	}

	@Test
	public void theAdviceRunsInTheConnectorsOrderAroundTheMethod() throws Exception {
		assertEquals(ADVISED, launch(program(null), new String[] { "-optimizeloadingtime" }));
	}

	@Test
	public void theCallbackCompiledWithJavacWorksToo() throws Exception {
		assertEquals(ADVISED, launch(program(null), new String[0]));
	}

	@Test
	public void aConnectorDisabledInItsConfFileLeavesTheProgramAlone() throws Exception {
		File out = program(null);
		FileWriter w = new FileWriter(new File(out, "Connector/Tracing.class.conf"));
		w.write("false\n");
		w.close();
		assertEquals(PLAIN, launch(out, new String[] { "-optimizeloadingtime" }));
	}

	@Test
	public void aCombinationStrategyThatRemovesAHookRemovesItsAdvice() throws Exception {
		File out = program("package q; import zenmefen.runtime.connector.*;\n"
				+ "public class Strategy implements CombinationStrategy {\n"
				+ "	Object a, b; public Strategy(Object a, Object b) { this.a = a; this.b = b; }\n"
				+ "	public HookList validateCombinations(HookList l) { if (l.contains(a)) l.remove(b); return l; }\n}\n");
		assertEquals("B:before main\nA:before work\nA:around work\nwork 4\nresult 50\nB:before fail\nfail\nB:after throwing boom\n"
				+ "B:after fail\ncaught boom\nB:after main\nexit 0\n", launch(out, new String[] { "-optimizeloadingtime" }));
	}

	/**
	 * A jar with only the agent's manifest; the agent class comes from the class path.
	 */
	static File agentJar(File dir) throws Exception {
		File jar = new File(dir, "agent.jar");
		java.util.jar.Manifest m = new java.util.jar.Manifest();
		m.getMainAttributes().put(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().putValue("Premain-Class", "zenmefen.runtime.hotswap2.ZenmefenAgent");
		new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar), m).close();
		return jar;
	}

	@Test
	public void hotSwap2TheAgentTransformsTheClassesWhileTheyLoad() throws Exception {
		File out = program(null);
		String agent = "-javaagent:" + agentJar(out).getPath();
		assertEquals(ADVISED, RuntimeTestSupport.program(RuntimeTestSupport.run(out, new String[] { agent },
				new String[] { "zenmefen.runtime.Launcher", "-hotswap2", "-optimizeloadingtime", "q.App" })));
		// without the launcher: the options go to the agent
		assertEquals(ADVISED, RuntimeTestSupport.program(RuntimeTestSupport.run(out, new String[] { agent + "=-optimizeloadingtime" },
				new String[] { "q.App" })));
	}

	@Test
	public void aClassTransformedInTheOutputFolderRunsAdvisedWithPlainJava() throws Exception {
		File out;
		zenmefen.options.Options.setTransformBean(true);
		try {
			out = program(null);
		} finally {
			zenmefen.options.Options.setTransformBean(false);
		}
		assertTrue(new File(out, "q/App$CallbackClass1.class").exists());
		assertEquals(ADVISED, RuntimeTestSupport.program(RuntimeTestSupport.run(out, new String[0], new String[] { "q.App" })));
	}
}
