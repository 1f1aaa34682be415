package zenmefen.util.javacompiler;

import java.util.Vector;

/**
 * A compiler that JavaCompiler uses instead of the JDK's (the Eclipse plug-in installs one).
 */
public interface JavaCompilerPlugin {

	/**
	 * Compiles one source file into the folder of its package under the output folder and returns
	 * its errors as CompileErrors.
	 */
	Vector compile(String source, String classpath, String outputDir);
}
