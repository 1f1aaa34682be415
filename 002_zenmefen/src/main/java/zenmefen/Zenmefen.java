package zenmefen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Vector;

import zenmefen.options.Options;
import zenmefen.runtime.aspect.HookHelper;
import zenmefen.tools.aspectparser.AspectParser;
import zenmefen.tools.aspectparser.PAspect;
import zenmefen.tools.aspectparser.PCutpoint;
import zenmefen.tools.aspectparser.PCutpointAdaptation;
import zenmefen.tools.connectorparser.ConnectorClassesGenerator;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.TraversalClassesGenerator;
import zenmefen.tools.jascoparser.JavaCharStream;
import zenmefen.tools.jascoparser.PImport;
import zenmefen.tools.jascoparser.ZenmefenBaseParser;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.refiningparser.RefiningClassParser;
import zenmefen.util.generators.ClassGenerator;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.javacompiler.JavaCompiler;
import zenmefen.util.logging.Logger;

/**
 * The entry points of the ZenmeFen compilers.
 */
public class Zenmefen {

	private static final String NL = Options.NEWLINE;

	public static void addToClassPath(String path) {
		Options.addToClassPath(path);
	}

	public static void setOutputDir(String dir) {
		Options.setOutputDir(dir);
	}

	/**
	 * Compiles aspect p.A into the output folder: the bean p.A with each hook H as its inner class
	 * A.H (so hook code sees the bean's members) and a class p.A_H extending it with the pointcut
	 * and the constructor A_H(A global). Every copied line ends with //line of the aspect file.
	 */
	public static void compileAspect(String fileName) {
		AspectParser parser = (AspectParser) parse(fileName);
		if (parser == null) return;
		PAspect aspect = parser.getParsedAspect();
		String pkg = aspect.getPackage().getPackageName();
		File dir = new File(Options.getOutputDir(), pkg.replace('.', File.separatorChar));
		// Every generated line ends with //N, N being its line in the aspect file, so report can
		// move compiler errors back. The default package gets no package line.
		String head = pkg.equals("") ? "" : "package " + pkg + ";//" + aspect.getPackage().getDocumentation() + NL;
		for (int i = 0; i < aspect.getImports().getImportsSize(); i++) {
			PImport imported = aspect.getImports().getImport(i);
			head += "import " + imported.getImportName() + ";//" + imported.getLineNumber() + NL;
		}
		String name = aspect.getAspectName();
		int line = aspect.getLine();
		// The bean is made public when the aspect was not declared public.
		String bean = head + (Modifier.isPublic(aspect.getModifiers()) ? "" : "public ") + aspect.getClassHeader() + " {//" + line + NL
				+ aspect.getJavaCodes().toLines();
		Vector sources = new Vector();
		for (int i = 0; i < aspect.getCutpoints().getCutpointsSize(); i++) {
			PCutpoint hook = aspect.getCutpoints().getCutpoint(i);
			bean += hook(hook);
			String hookClass = name + "_" + hook.getCutpointName();
			String annotations = "";
			for (Iterator a = hook.getAnnotations(); a.hasNext();)
				annotations += a.next() + "//" + hook.getLine() + NL;
			// One class per hook, each repeating the imports and carrying the hook's annotations.
			sources.add(write(dir, hookClass, head + annotations + hookClass(name, hook, hookClass)));
			// A plain substring test on the annotation text; a match also writes a second class
			// under the copy name, without annotations.
			if (annotations.indexOf("DistributedAdviceSynchronized") != -1)
				sources.add(write(dir, HookHelper.getCopyName(hookClass), head + hookClass(name, hook, HookHelper.getCopyName(hookClass))));
		}
		// Put first, so it compiles before the hook classes that extend its inner classes.
		sources.insertElementAt(write(dir, name, bean + "}//" + line + NL), 0);
		boolean failed = false;
		// Compilation stops at the first source with errors.
		for (int i = 0; i < sources.size() && !failed; i++)
			failed = compile((File) sources.elementAt(i), fileName);
		// Sources are deleted whether or not compiling failed.
		if (Options.deleteTempFiles())
			for (int i = 0; i < sources.size(); i++)
				((File) sources.elementAt(i)).delete();
		if (failed) Options.stop();
	}

	/**
	 * The inner class of a hook: its Java members, isApplicable and advices.
	 */
	private static String hook(PCutpoint hook) {
		String name = hook.getCutpointName();
		String l = "//" + hook.getLine() + NL;
		String s = "public class " + name + " extends zenmefen.runtime.aspect.ZenmefenHook {" + l;
		s += "public " + name + "(Object global) {" + l + "super(global);" + l + "}" + l;
		s += hook.getJavaCodes().toLines();
		if (hook.getIsApplicable() != null) s += advice(hook.getIsApplicable(), "boolean");
		for (Iterator i = hook.getCutpointAdaptations(); i.hasNext();) {
			PCutpointAdaptation a = (PCutpointAdaptation) i.next();
			// Around advice returns Object, other advice void; isApplicable above returns boolean.
			s += advice(a, a.getType().startsWith("around") ? "Object" : "void");
		}
		return s + "}" + l;
	}

	/**
	 * An advice method, named by its type, with thisJoinPoint and thisJoinPointObject.
	 */
	private static String advice(PCutpointAdaptation a, String returnType) {
		String l = "//" + a.getLine() + NL;
		String s = "public " + returnType + " " + a.getType() + "(" + a.getParameter() + ") throws Exception {" + l;
		s += "zenmefen.runtime.MethodJoinpoint thisJoinPoint = _Zenmefen_joinpoint();" + l;
		// thisJoinPointObject is null whenever thisJoinPoint is.
		s += "Object thisJoinPointObject = thisJoinPoint == null ? null : thisJoinPoint.getCalledObject();" + l;
		// The closing brace carries the advice's end line, not its start line.
		return s + a.getBody().toLines() + "}//" + a.getEndLine() + NL;
	}

	/**
	 * The class p.A_H that the connectors instantiate: the pointcut tree and the constructor.
	 */
	private static String hookClass(String aspect, PCutpoint hook, String className) {
		String l = "//" + hook.getLine() + NL;
		String s = "public class " + className + " extends " + aspect + "." + hook.getCutpointName() + " {" + l;
		s += "public static final zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator _Zenmefen_cutpointconstructorRep = "
				+ hook.getCutpointConstructor().getPointcut() + ";//" + hook.getCutpointConstructor().getLine() + NL;
		// A.H is an inner class, so its constructor needs an enclosing instance;
		// global.super(global) supplies the bean as that instance and also passes it on.
		s += "public " + className + "(" + aspect + " global) {" + l + "global.super(global);" + l + "}" + l;
		return s + "}" + l;
	}

	private static File write(File dir, String className, String source) {
		File file = new File(dir, className + ".java");
		try {
			// An IOException is only logged; the file is returned anyway.
			dir.mkdirs();
			FileWriter out = new FileWriter(file);
			out.write(source);
			out.close();
		} catch (IOException e) {
			Logger.getInstance().showFullError(e);
		}
		return file;
	}

	/**
	 * Compiles a generated source; logs its errors at the lines of the ZenmeFen file, true when any.
	 */
	private static boolean compile(File source, String fileName) {
		JavaCompiler compiler = new JavaCompiler();
		compiler.compile(source.getPath(), Options.getClassPath());
		return report(compiler.getErrors(), fileName);
	}

	/**
	 * Writes and compiles one generated class, deletes its source unless kept, stops after an
	 * error.
	 */
	private static void compileClass(File dir, String className, String source, String fileName) {
		File file = write(dir, className, source);
		boolean failed = compile(file, fileName);
		if (Options.deleteTempFiles()) file.delete();
		if (failed) Options.stop();
	}

	/**
	 * Logs the compiler errors at the source line their //line marker names; true when any.
	 */
	private static boolean report(Vector errors, String source) {
		for (int i = 0; i < errors.size(); i++) {
			CompileError error = (CompileError) errors.elementAt(i);
			String text = error.getErrorString();
			int line = error.getLineNumber();
			int marker = text.lastIndexOf("//");
			if (marker != -1) {
				int rest = text.indexOf(NL, marker);
				if (rest == -1) rest = text.length();
				try {
					// A non-number after // keeps the compiler's own line and text.
					line = Integer.parseInt(text.substring(marker + 2, rest).trim());
					text = text.substring(0, marker) + text.substring(rest);
				} catch (NumberFormatException e) {
					// no marker of ours
				}
			}
			Logger.getInstance().showError(new CompileError(source, line, text));
		}
		// True whenever the compiler returned any error.
		return !errors.isEmpty();
	}

	/**
	 * Parses a connector (traversal connector) file; the PConnector reaches ConnectorClassesGenerator,
	 * which writes and compiles Connector/Name.java.
	 */
	public static void compileConnector(String fileName) {
		ConnectorParser parser = (ConnectorParser) parse(fileName);
		if (parser == null) return;
		ConnectorClassesGenerator generator = new ConnectorClassesGenerator(parser.getParsedConnector());
		generator.generate();
		Iterator errors = generator.getLastErrors();
		// A null iterator is also treated as failure.
		if (errors == null || errors.hasNext()) Options.stop();
	}

	/**
	 * Parses an aspect (.asp), refining class (.ref) or connector file; the parser, or null after a
	 * syntax error.
	 */
	private static ZenmefenBaseParser parse(String fileName) {
		try {
			FileInputStream in = new FileInputStream(fileName);
			try {
				ZenmefenParserTokenManager tokens = new ZenmefenParserTokenManager(new JavaCharStream(in, 1, 1));
				ZenmefenBaseParser parser;
				// Chosen by file extension; anything not .asp or .ref, such as .con or .trv, is
				// parsed as a connector.
				if (fileName.endsWith(".asp")) parser = new AspectParser(tokens, fileName);
				else if (fileName.endsWith(".ref")) parser = new RefiningClassParser(tokens, fileName);
				else parser = new ConnectorParser(tokens, fileName);
				parser.start();
				// After a syntax error the caller gets null and compiles nothing.
				return parser.hadError() ? null : parser;
			} finally {
				// Closed even when the parser throws.
				in.close();
			}
		} catch (IOException e) {
			Logger.getInstance().showError(new CompileError(fileName, 1, e.toString()));
			Options.stop();
			return null;
		}
	}

	public static void compileTraversal(String fileName) {
		// p.Walk of "traversalconnector Walk(q.T)": see TraversalClassesGenerator
		ConnectorParser parser = (ConnectorParser) parse(fileName);
		if (parser == null) return;
		PConnector traversal = parser.getParsedConnector();
		String source = new TraversalClassesGenerator(traversal).generate();
		// Null means generation failed.
		if (source == null) {
			Options.stop();
			return;
		}
		compileClass(new File(Options.getOutputDir(), traversal.getPackageName().replace('.', File.separatorChar)),
				traversal.getConnectorName(), source, fileName);
	}

	/**
	 * Compiles a refining class "class R refining p.A.H { methods }" into Connector/R.class, where
	 * the connector loader finds it: see RefiningClassParser.
	 */
	public static void compileRefinement(String fileName) {
		RefiningClassParser parser = (RefiningClassParser) parse(fileName);
		// A file without a refining class compiles nothing.
		if (parser == null || parser.getRefiningClass() == null) return;
		ClassGenerator refinement = parser.getRefiningClass();
		// Goes into the connector package folder rather than a folder of its own package.
		compileClass(new File(Options.getOutputDir(), Options.getConnectorPackage().replace('.', File.separatorChar)),
				refinement.getName(), refinement.toString(), fileName);
	}

	public static void transformBeanInOutputDir(String className, Vector excluded) {
		zenmefen.runtime.hotswap1.ClassTransformer.transformInOutputDir(className, excluded);
	}
}
