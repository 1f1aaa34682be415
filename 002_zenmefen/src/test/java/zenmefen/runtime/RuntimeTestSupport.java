package zenmefen.runtime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Vector;

import zenmefen.options.Options;
import zenmefen.tools.connectorparser.ConnectorClassesGenerator;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameter;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameterInput;
import zenmefen.tools.connectorparser.PCutpointExecution;
import zenmefen.util.javacompiler.JavaCompiler;

/**
 * Helpers of the runtime tests: sources compiled into a temporary output folder, connectors
 * built from a hand-made model, and child JVMs.
 */
public class RuntimeTestSupport {

	/**
	 * A hand-written aspect p.Logger with hook Trace, in the form the aspect compiler generates:
	 * the inner class Logger.Trace with the advices and p.Logger_Trace with the pointcut. The
	 * advices print "<tag> <method>"; around changes an int result to result * 10.
	 */
	public static final String LOGGER =
		"package p;\n" +
		"public class Logger {\n" +
		"	public String prefix = \"\";\n" +
		"	public class Trace extends zenmefen.runtime.aspect.ZenmefenHook {\n" +
		"		public String tag = \"\";\n" +
		"		public Trace(Object global) { super(global); }\n" +
		"		public void setTag(String t) { tag = t; }\n" +
		"		public void before() throws Exception { System.out.println(prefix + tag + \"before \" + _Zenmefen_joinpoint().getMethodName()); }\n" +
		"		public Object around() throws Exception {\n" +
		"			System.out.println(prefix + tag + \"around \" + _Zenmefen_joinpoint().getMethodName());\n" +
		"			Object r = proceed();\n" +
		"			return r instanceof Integer ? Integer.valueOf(((Integer) r).intValue() * 10) : r;\n" +
		"		}\n" +
		"		public void after() throws Exception { System.out.println(prefix + tag + \"after \" + _Zenmefen_joinpoint().getMethodName()); }\n" +
		"		public void after_throwing(RuntimeException e) throws Exception { System.out.println(prefix + tag + \"after throwing \" + e.getMessage()); }\n" +
		"	}\n" +
		"}\n";

	/**
	 * %s is the pointcut as a Java expression. Trace is an inner class of Logger, so the
	 * constructor needs the qualified global.super(global) call to supply the enclosing instance.
	 */
	public static final String LOGGER_TRACE =
		"package p;\n" +
		"public class Logger_Trace extends Logger.Trace {\n" +
		"	public static final zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator _Zenmefen_cutpointconstructorRep = %s;\n" +
		"	public Logger_Trace(Logger global) { global.super(global); }\n" +
		"}\n";

	/**
	 * Writes a file into a folder.
	 */
	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Parent folders are created so a name with subfolders can be written.
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	/**
	 * Compiles an aspect (.asp) or connector (.con) with the ZenmeFen compilers into the output
	 * folder; fails on errors.
	 */
	public static void zenmefen(File out, String fileName, String text) throws Exception {
		// The source goes to the parent of out, so out holds only what the compilers produce.
		File file = write(out.getParentFile(), fileName, text);
		// Together these make a compile error end in an exception instead of exiting the test JVM.
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
		zenmefen.Zenmefen.setOutputDir(out.getPath());
		// Puts out on the class path, so a connector finds the hook classes an earlier aspect
		// compile wrote there.
		zenmefen.Zenmefen.addToClassPath(out.getPath());
		if (fileName.endsWith(".asp"))
			zenmefen.Zenmefen.compileAspect(file.getPath());
		else
			zenmefen.Zenmefen.compileConnector(file.getPath());
	}

	/**
	 * A hand-written aspect p.Mark with hook Note: before counts all calls (Mark.calls) and, with
	 * a tag, prints "<tag><count per hook> <method><arguments>"; typed after_returning and
	 * around_throwing print too (an IllegalStateException becomes the result -1).
	 */
	public static final String MARK =
		"package p;\n" +
		"public class Mark {\n" +
		"	public static java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();\n" +
		"	public class Note extends zenmefen.runtime.aspect.ZenmefenHook {\n" +
		"		public String tag = \"\";\n" +
		"		public int count = 0;\n" +
		"		public Note(Object global) { super(global); }\n" +
		"		public void setTag(String t) { tag = t; }\n" +
		"		void print(String s) { if (!tag.equals(\"\")) System.out.println(tag + s); }\n" +
		"		public void before() throws Exception {\n" +
		"			calls.incrementAndGet();\n" +
		"			print((++count) + \" \" + _Zenmefen_joinpoint().getMethodName() + java.util.Arrays.asList(_Zenmefen_joinpoint().getArgumentsArray()));\n" +
		"		}\n" +
		"		public Object around() throws Exception { return proceed(); }\n" +
		"		public void after_returning(Integer x) throws Exception { print(\"returned int \" + x); }\n" +
		"		public void after_returning(String x) throws Exception { print(\"returned string \" + x); }\n" +
		"		public Object around_throwing(IllegalStateException e) throws Exception { print(\"recovered \" + e.getMessage()); return Integer.valueOf(-1); }\n" +
		"	}\n" +
		"}\n";

	/**
	 * p.Mark and its hook class p.Mark_<type> with a pointcut.
	 */
	public static void compileMark(File out, String type, String pointcut) throws Exception {
		// Mark is compiled once per output folder and shared by every hook type compiled into it.
		if (!new File(out, "p/Mark.class").exists()) compile(out, "p.Mark", MARK);
		compile(out, "p.Mark_" + type, "package p;\n"
				+ "public class Mark_" + type + " extends Mark.Note {\n"
				+ "	public static final zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator _Zenmefen_cutpointconstructorRep = " + pointcut + ";\n"
				+ "	public Mark_" + type + "(Mark global) { global.super(global); }\n"
				+ "}\n");
	}

	/**
	 * A hook instance p.<aspect>.<type> of a hand-made connector; params[k] are the signatures
	 * of its k-th parameter.
	 */
	public static PCutpointDeclaration hook(String aspect, String type, String name, PCutpointDeclarationParameterInput[][] params) {
		// The package is always "p".
		PCutpointDeclaration d = new PCutpointDeclaration("p", aspect, type, name);
		for (int i = 0; i < params.length; i++) {
			PCutpointDeclarationParameter p = new PCutpointDeclarationParameter();
			for (int j = 0; j < params[i].length; j++)
				p.add(params[i][j]);
			d.getCutpointDeclarationParameters().add(p);
		}
		return d;
	}

	/**
	 * A jar with only the agent's manifest; the agent class comes from the class path.
	 */
	public static File agentJar(File dir) throws Exception {
		File jar = new File(dir, "agent.jar");
		java.util.jar.Manifest m = new java.util.jar.Manifest();
		m.getMainAttributes().put(java.util.jar.Attributes.Name.MANIFEST_VERSION, "1.0");
		m.getMainAttributes().putValue("Premain-Class", "zenmefen.runtime.hotswap2.ZenmefenAgent");
		// Closing the stream straight away writes a jar holding only the manifest.
		new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar), m).close();
		return jar;
	}

	/**
	 * Runs a main class with the launcher and options; the program's output.
	 */
	public static String launch(File out, String[] options, String mainClass) throws Exception {
		// The launcher class comes first, then the options, then the main class. One option gives
		// three arguments.
		String[] args = new String[options.length + 2];
		args[0] = "zenmefen.runtime.Launcher";
		System.arraycopy(options, 0, args, 1, options.length);
		args[args.length - 1] = mainClass;
		// The child gets no JVM arguments, and the transformer's progress lines are dropped from
		// its output.
		return program(run(out, new String[0], args));
	}

	public static File tempDir(String name) throws Exception {
		return Files.createTempDirectory(name).toFile();
	}

	/**
	 * Writes and compiles a class into the output folder; fails on compile errors.
	 */
	public static void compile(File out, String className, String source) throws Exception {
		File file = new File(out, className.replace('.', '/') + ".java");
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(source);
		w.close();
		Options.setOutputDir(out.getPath());
		JavaCompiler compiler = new JavaCompiler();
		// out comes before the libraries, so classes compiled there earlier resolve.
		// p.Logger_Trace needs p.Logger.
		compiler.compile(file.getPath(), out.getPath() + File.pathSeparator + classPath());
		if (!compiler.getErrors().isEmpty()) throw new AssertionError(compiler.getErrors().toString());
	}

	/**
	 * The aspect p.Logger with the pointcut of p.Logger_Trace given as Java expression.
	 */
	public static void compileLogger(File out, String pointcut) throws Exception {
		compile(out, "p.Logger", LOGGER);
		// The order matters: Logger_Trace extends Logger.Trace.
		compile(out, "p.Logger_Trace", String.format(LOGGER_TRACE, pointcut));
	}

	/**
	 * A signature of a hand-made connector model.
	 */
	public static PCutpointDeclarationParameterInput signature(String type, String className, String method, String[] params) {
		// Builds the form the parser produces, e.g. new MethodSignature("void q.C.m(int,
		// java.lang.String)"), with parameters separated by ", ".
		final PCutpointDeclarationParameterInput in = new PCutpointDeclarationParameterInput(type, className, method) {
			public String generateMethodSignatureBuilder() {
				String s = getType() + " " + getClassName() + "." + getMethodName() + "(";
				for (int i = 0; i < getMethodParametersSize(); i++)
					s += (i > 0 ? ", " : "") + getMethodParameter(i);
				return "new MethodSignature(\"" + s + ")\")";
			}
		};
		for (int i = 0; i < params.length; i++)
			in.addMethodParameter(params[i]);
		return in;
	}

	/**
	 * A hook instance p.Logger.Trace of a hand-made connector, one signature per parameter.
	 */
	public static PCutpointDeclaration hook(String name, PCutpointDeclarationParameterInput[] params) {
		// Each signature becomes its own one-element parameter.
		PCutpointDeclarationParameterInput[][] p = new PCutpointDeclarationParameterInput[params.length][];
		for (int i = 0; i < params.length; i++)
			p[i] = new PCutpointDeclarationParameterInput[] { params[i] };
		return hook("Logger", "Trace", name, p);
	}

	/**
	 * An explicit advice order entry: type 0 before, 1 after, 2 around.
	 */
	public static void execution(PConnector c, String hook, int type, int number) {
		// number is the entry's position in the advice order.
		PCutpointExecution e = new PCutpointExecution();
		e.setCutpointExecutionName(hook);
		e.setCutpointAdaptationType(type);
		e.setExecutionNumber(number);
		c.getCutpointExecutions().add(e);
	}

	/**
	 * Generates and compiles Connector/<Name> into the output folder, with the output folder on
	 * the class path the generator loads hooks from.
	 */
	public static void generate(File out, PConnector c) throws Exception {
		Options.setOutputDir(out.getPath());
		Options.addToClassPath(out.getPath());
		// The generator loads hooks through Options' class loader. The old loader is restored in
		// finally, even when generation fails, so later tests see it unchanged.
		ClassLoader old = Options.getClassLoader();
		Options.setClassLoader(new java.net.URLClassLoader(new java.net.URL[] { out.toURI().toURL() }, RuntimeTestSupport.class.getClassLoader()));
		try {
			ConnectorClassesGenerator g = new ConnectorClassesGenerator(c);
			g.generate();
			java.util.Iterator errors = g.getLastErrors();
			// A null error iterator counts as a failure too.
			if (errors == null || errors.hasNext()) throw new AssertionError("connector " + c.getConnectorName() + " did not compile");
		} finally {
			Options.setClassLoader(old);
		}
	}

	/**
	 * The class path of zenmefen and its libraries (target/classes, javassist, gnu-regexp, the
	 * test classes).
	 */
	public static String classPath() throws Exception {
		// Each class's code source gives the folder or jar that holds it.
		Class[] cs = { ConnectorRegistry.class, javassist.ClassPool.class, gnu.regexp.RE.class, RuntimeTestSupport.class };
		String s = "";
		for (int i = 0; i < cs.length; i++)
			s += (i > 0 ? File.pathSeparator : "") + new File(cs[i].getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		return s;
	}

	/**
	 * Runs a class in a child JVM with the output folder on the class path; returns stdout and
	 * stderr, "exit <code>" last.
	 */
	public static String run(File out, String[] jvmArgs, String[] args) throws Exception {
		Vector cmd = new Vector();
		// The child runs on the same Java installation as the tests.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		for (int i = 0; i < jvmArgs.length; i++)
			cmd.add(jvmArgs[i]);
		cmd.add("-cp");
		// The library paths come first and the output folder last.
		cmd.add(classPath() + File.pathSeparator + out.getPath());
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		ProcessBuilder b = new ProcessBuilder(cmd);
		// Merging stdout and stderr lets one reader drain both. The reader runs to end of stream
		// before waitFor, so the child cannot block on a full pipe.
		b.redirectErrorStream(true);
		Process p = b.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuffer res = new StringBuffer();
		String line;
		while ((line = r.readLine()) != null)
			res.append(line).append('\n');
		// The exit code always comes after all output.
		res.append("exit ").append(p.waitFor()).append('\n');
		return res.toString();
	}

	/**
	 * Starts a class in a child JVM with the output folder on the class path; stdout and stderr
	 * merged.
	 */
	public static Process start(File out, String[] args) throws Exception {
		Vector cmd = new Vector();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(classPath() + File.pathSeparator + out.getPath());
		for (int i = 0; i < args.length; i++)
			cmd.add(args[i]);
		ProcessBuilder b = new ProcessBuilder(cmd);
		b.redirectErrorStream(true);
		// The caller must read the process output, or a chatty child can block.
		return b.start();
	}

	/**
	 * The lines of an output without the transformer's progress lines.
	 */
	public static String program(String output) {
		StringBuffer res = new StringBuffer();
		// split drops trailing empty strings, and each kept line gets its '\n' back. Empty input
		// still yields "\n".
		String[] lines = output.split("\n");
		for (int i = 0; i < lines.length; i++)
			if (!lines[i].startsWith("Processing: ") && !lines[i].startsWith("Adapting ") && !lines[i].startsWith("Skipping "))
				res.append(lines[i]).append('\n');
		return res.toString();
	}
}
