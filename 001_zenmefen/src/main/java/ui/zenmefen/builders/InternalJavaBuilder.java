package ui.zenmefen.builders;

import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.javacompiler.JavaCompiler;
import zenmefen.util.javacompiler.JavaCompilerPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.ICompilerRequestor;
import org.eclipse.jdt.internal.compiler.batch.Main;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblem;

/**
 * Compiles the Java files ZenmeFen generates with the Eclipse compiler of JDT core, so that no JDK
 * compiler is needed inside Eclipse. Installed into JavaCompiler by ZenmefenBuilder.
 */
public class InternalJavaBuilder implements JavaCompilerPlugin
{
	public InternalJavaBuilder()
	{
	}

	/**
	 * Compiles source into outputDir for the target VM of Options (1.4 or 1.5, both accepted by
	 * the compiler of Eclipse 4.31) and returns its errors as CompileErrors.
	 */
	public Vector compile(String source, String classpath, String outputDir)
	{
		// This is final because the anonymous requestor below adds to it while compile runs.
		final Vector errors = new Vector();
		StringWriter log = new StringWriter();
		PrintWriter writer = new PrintWriter(log);

		// The batch compiler prints its problems; the requestor below also hands them to us, with
		// their line and column.
		Main compiler = new Main(writer, writer, false, null, null) {
			public ICompilerRequestor getBatchRequestor() {
				// The default requestor still gets every result, so the printed log stays as the
				// compiler writes it.
				final ICompilerRequestor requestor = super.getBatchRequestor();
				return new ICompilerRequestor() {
					public void acceptResult(CompilationResult result) {
						addErrors(result, errors);
						requestor.acceptResult(result);
					}
				};
			}
		};

		Vector args = new Vector();
		args.add("-d");
		args.add(outputDir);
		// Without a class path, no -cp is passed at all.
		if (classpath != null && classpath.length() > 0) {
			args.add("-cp");
			args.add(classpath);
		}
		// Source and target level both come from Options, so they always match.
		args.add("-source");
		args.add(Options.getTarget());
		args.add("-target");
		args.add(Options.getTarget());
		// Warnings are kept out of the log; addErrors reads only errors in any case.
		args.add("-nowarn");
		args.add(source);

		boolean success = compiler.compile((String[]) args.toArray(new String[args.size()]));
		// Everything printed must be in log before it is read below.
		writer.flush();
		// a failure without problems, e.g. an option the compiler refuses, is shown as it printed it
		if (!success && errors.isEmpty())
			errors.add(new CompileError(source, 1, log.toString()));
		// An empty vector means the compile succeeded.
		return errors;
	}

	/**
	 * Adds the errors of one compiled file. The text is the message, the source line and a caret
	 * line, as JavaCompiler makes it.
	 */
	private static void addErrors(CompilationResult result, Vector errors)
	{
		CategorizedProblem[] problems = result.getErrors();
		// A result without errors may give null instead of an empty array.
		if (problems == null)
			return;
		String file = new String(result.getFileName());
		for (int i = 0; i < problems.length; i++) {
			CategorizedProblem problem = problems[i];
			int line = problem.getSourceLineNumber();
			// Only a DefaultProblem knows its column; any other problem points at column 1.
			int column = 1;
			if (problem instanceof DefaultProblem)
				column = ((DefaultProblem) problem).getSourceColumnNumber();
			errors.add(new CompileError(file, line,
					JavaCompiler.errorText(problem.getMessage(), file, line, column)));
		}
	}
}
