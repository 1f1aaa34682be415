/*
 * Parses the aspect and connector texts held as constants into models, then checks names, lines,
 * pointcut expressions, typed advice maps and the connector's execution order. tokens wraps a
 * string in the token manager that both the aspect and the connector parser read from; each parser
 * is started before its model is read. Errors collects logged CompileErrors so that tests and
 * errorLine can read an error's line after a ZenmeFenStopException, and each of them installs a
 * fresh Logger afterwards. noExit runs before each test so that a stop throws instead of exiting
 * the JVM.
 */
package zenmefen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import zenmefen.Zenmefen;

import zenmefen.options.Options;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpointAdaptation;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameterInput;
import zenmefen.tools.connectorparser.PCutpointExecution;
import zenmefen.tools.jascoparser.JavaCharStream;
import zenmefen.tools.jascoparser.PField;
import zenmefen.tools.jascoparser.PJavaCode;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

/**
 * The parsers read what the wizards write (ZenmefenCodeGenerator.createAspect with all seven
 * advices, createConnector, createTraversalConnector) into the models the outline and
 * ConnectorClassesGenerator read.
 */
public class AspectParserTest {

	public static final String ASPECT =
		"package p;\n" +
		"\n" +
		"class Logger {\n" +
		"\t\n" +
		"\thook Trace {\n" +
		"\t\t\n" +
		"\t\tTrace(method(..args)) {\n" +
		"\t\t\texecution(method);\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\tbefore() {\n" +
		"\t\t\t\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\taround() {\n" +
		"\t\t\treturn proceed();\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\taround throwing(Exception e) {\n" +
		"\t\t\tthrow e;\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\taround returning(Object o) {\n" +
		"\t\t\treturn o;\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\tafter() {\n" +
		"\t\t\t\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\tafter throwing(Exception e) {\n" +
		"\t\t\t\n" +
		"\t\t}\n" +
		"\t\t\n" +
		"\t\tafter returning(Object o) {\n" +
		"\t\t\t\n" +
		"\t\t}\n" +
		"\t}\n" +
		"}\n";

	public static final String CONNECTOR =
		"static connector Tracing {\n" +
		"\t\n" +
		"\tp.Logger.Trace hook0 = new p.Logger.Trace(* *.*(*));\n" +
		"\tp.Logger.Trace hook1 = new p.Logger.Trace( { void q.C.m(int,java.lang.String), * q.D.*(*) } );\n" +
		"\t\n" +
		"\thook0.before();\n" +
		"\thook1.around();\n" +
		"\thook0.after();\n" +
		"\t\n" +
		"\taddCombinationStrategy(new q.MyStrategy(hook0, hook1));\n" +
		"\thook1.setLevel(2);\n" +
		"}\n";

	/**
	 * Collects the CompileErrors logged.
	 */
	public static class Errors extends Logger {
		/**
		 * Filled by showError in logging order; the tests read element 0 as the error.
		 */
		public Vector errors = new Vector();

		/**
		 * Keeps the error in the list instead of passing it to the base Logger's showError.
		 */
		public void showError(CompileError error) {
			errors.add(error);
		}
	}

	/**
	 * Compiles the file by its kind; the line of its one error.
	 */
	public static int errorLine(File file) throws Exception {
		Errors errors = new Errors();
		Logger.setInstance(errors);
		try {
			String name = file.getPath();
			// The extension picks the compiler: .ref and .trv have their own, and any other name,
			// such as .con, goes to the connector compiler.
			if (name.endsWith(".ref")) Zenmefen.compileRefinement(name);
			else if (name.endsWith(".trv")) Zenmefen.compileTraversal(name);
			else Zenmefen.compileConnector(name);
			// A compile that returns normally logged no stop, so the test fails; fail throws, so
			// the return after it is never reached.
			fail("no stop");
			return 0;
		} catch (ZenmeFenStopException e) {
			// Exactly one error is expected; if the count differs, the message lists every
			// collected error.
			assertEquals(errors.errors.toString(), 1, errors.errors.size());
			return ((CompileError) errors.errors.elementAt(0)).getLineNumber();
		} finally {
			// Installs a plain Logger even when an assertion fails, so later tests do not log into
			// this list.
			Logger.setInstance(new Logger());
		}
	}

	@Before
	public void noExit() {
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
	}

	static ZenmefenParserTokenManager tokens(String text) {
		// Line and column start at 1, so the line numbers in the models and in CompileErrors are
		// 1-based.
		return new ZenmefenParserTokenManager(new JavaCharStream(new ByteArrayInputStream(text.getBytes()), 1, 1));
	}

	static PAspect aspect(String text) {
		AspectParser parser = new AspectParser(tokens(text), "Logger.asp");
		// start must run before the getter; on a syntax error it logs a CompileError and throws
		// ZenmeFenStopException.
		parser.start();
		return parser.getParsedAspect();
	}

	static PConnector connector(String text) {
		ConnectorParser parser = new ConnectorParser(tokens(text), "Tracing.con");
		parser.start();
		return parser.getParsedConnector();
	}

	private static PCutpointAdaptation first(Object typed) {
		// Typed advice maps hold a Vector of adaptations per parameter type name; this returns the
		// first one.
		return (PCutpointAdaptation) ((Vector) typed).elementAt(0);
	}

	@Test
	public void wizardAspect() {
		PAspect a = aspect(ASPECT.replace("class Logger {\n\t\n", "class Logger {\n\tprivate static int count = 0;\n"));
		assertEquals("p", a.getPackage().getPackageName());
		assertEquals("Logger", a.getAspectName());
		PField f = (PField) a.getFields().next();
		assertEquals("count", f.getFieldInfo().getName());
		assertEquals("int", f.getFieldInfo().getType());
		assertEquals(Modifier.PRIVATE | Modifier.STATIC, f.getFieldInfo().getModifiers());
		assertEquals(1, a.getCutpoints().getCutpointsSize());
		PCutpoint hook = a.getCutpoints().getCutpoint(0);
		assertEquals("Trace", hook.getCutpointName());
		assertEquals(5, hook.getLine());
		assertEquals("[method]", hook.getCutpointConstructor().getParameters().toString());
		// execution(method) becomes an Execute node with "0" where the source names method, the
		// constructor's only parameter.
		assertEquals("new zenmefen.runtime.aspect.PCutpointConstructorExecute(\"0\")", hook.getCutpointConstructor().getPointcut());
		assertEquals(11, ((PCutpointAdaptation) hook.getBeforeCutpointAdaptation().next()).getLine());
		PCutpointAdaptation around = (PCutpointAdaptation) hook.getReplaceCutpointAdaptation().next();
		assertEquals("around", around.getType());
		PJavaCode body = around.getBody();
		assertEquals("return proceed();", body.getJavaCode(0).trim());
		// The body's line is 16, the return statement, not 15, the around header.
		assertEquals(16, body.getLineNumber(0));
		assertEquals("after", ((PCutpointAdaptation) hook.getAfterCutpointAdaptation().next()).getType());
		// Typed advices are keyed by their parameter's type name, and their types use an
		// underscore where the source has a space.
		assertEquals("around_throwing", first(hook.getAroundThrowingCutpointAdaptation().get("Exception")).getType());
		assertEquals("around_returning", first(hook.getAroundReturningCutpointAdaptation().get("Object")).getType());
		assertEquals("after_throwing", first(hook.getAfterThrowingCutpointAdaptation().get("Exception")).getType());
		PCutpointAdaptation afterReturning = first(hook.getAfterReturningCutpointAdaptation().get("Object"));
		assertEquals("Object o", afterReturning.getParameter());
		assertEquals(35, afterReturning.getLine());
	}

	@Test
	public void wizardConnector() {
		PConnector c = connector(CONNECTOR);
		assertEquals("Tracing", c.getConnectorName());
		assertTrue(c.isStaticConnector());
		assertEquals(2, c.getCutpointDeclarations().getCutpointDeclarationsSize());
		PCutpointDeclaration hook1 = c.getCutpointDeclarations().getCutpointDeclarations(1);
		assertEquals("hook1", hook1.getCutpointDeclarationName());
		assertEquals(4, hook1.getLine());
		assertEquals("p.Logger.Trace", hook1.getClassName());
		assertEquals("p.Logger_Trace", hook1.getFullClassName());
		assertEquals(2, hook1.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0).getCutpointDeclarationParameterInputSize());
		PCutpointDeclarationParameterInput m = hook1.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0).getCutpointDeclarationParameterInput(0);
		// methodname is read directly as a field; the signature has two parameter types, and index
		// 1 is java.lang.String.
		assertEquals("void q.C m 2 java.lang.String", m.getType() + " " + m.getClassName() + " " + m.methodname + " "
				+ m.getMethodParametersSize() + " " + m.getMethodParameter(1));
		// The builder joins parameters with ", " although the source wrote none after the comma.
		assertEquals("new MethodSignature(\"void q.C.m(int, java.lang.String)\")", m.generateMethodSignatureBuilder());
		PCutpointDeclarationParameterInput any = c.getCutpointDeclarations().getCutpointDeclarations(0)
				.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0).getCutpointDeclarationParameterInput(0);
		assertEquals("new MethodSignature(\"* *.*(*)\")", any.generateMethodSignatureBuilder());
		String order = "";
		for (int i = 0; i < c.getCutpointExecutions().getCutpointExecutionsSize(); i++) {
			PCutpointExecution e = c.getCutpointExecutions().getCutpointExecution(i);
			order += e.getCutpointExecutionName() + ":" + e.getCutpointAdaptationType() + ":" + e.getExecutionNumber() + " ";
		}
		// Each entry is name:type:number; type 0 is before, 2 around and 1 after, and the numbers
		// follow the order of the calls.
		assertEquals("hook0:0:0 hook1:2:1 hook0:1:2 ", order);
		// The trailing //11 is the connector line of the setLevel call.
		assertEquals("[hook1.setLevel(2);//11]", c.getCutpointMethodExecutions().toString());
		PJavaCode code = c.getAspectJavaCode().getJavaCode(0);
		assertEquals("addCombinationStrategy(new q.MyStrategy(myinstance.hook0, myinstance.hook1));", code.getJavaCode(0).trim());
		assertEquals(10, code.getLineNumber(0));
	}

	@Test
	public void wizardTraversalConnector() {
		PConnector c = connector("package p;\n\ntraversalconnector Walk(q.Node) {\n\t\n"
				+ "\tp.Logger.Trace hook0 = new p.Logger.Trace(visiting q.Node);\n\t\n\thook0.before();\n}\n");
		// getTraversal is the type in parentheses after the connector name.
		assertEquals("p Walk q.Node", c.getPackageName() + " " + c.getConnectorName() + " " + c.getTraversal());
		PCutpointDeclarationParameterInput v = c.getCutpointDeclarations().getCutpointDeclarations(0)
				.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0).getCutpointDeclarationParameterInput(0);
		assertEquals("visiting", v.getType());
		// A visiting signature has only its type and class, with no method name or parameter list.
		assertEquals("new MethodSignature(\"visiting q.Node\")", v.generateMethodSignatureBuilder());
	}

	@Test
	public void syntaxErrorCarriesItsLine() {
		Errors errors = new Errors();
		Logger.setInstance(errors);
		try {
			aspect(ASPECT.replace("execution(method)", "executon(method)"));
			fail("no stop");
		} catch (ZenmeFenStopException e) {
			CompileError error = (CompileError) errors.errors.elementAt(0);
			assertEquals("Logger.asp:8", error.getSourceName() + ":" + error.getLineNumber());
		} finally {
			Logger.setInstance(new Logger());
		}
	}
}
