/*
 * Compiles one Java source at a time with JavaCompiler into the folder set by
 * Options.setOutputDir, and checks the CompileError entries it collects. Each entry has a line
 * number and an error text that Options.NEWLINE splits into the message, the source line and a
 * caret line.
 */
package zenmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.javacompiler.JavaCompiler;

public class JavaCompilerTest {

	@Test
	public void anErrorGivesItsLineAndTheThreePartText() throws Exception {
		File dir = Files.createTempDirectory("jc").toFile();
		File source = new File(dir, "A.java");
		FileWriter out = new FileWriter(source);
		out.write("public class A {\n\tint ok = 1;\n\tint bad = undefinedName;\n}\n");
		out.close();
		Options.setOutputDir(dir.getPath());
		JavaCompiler compiler = new JavaCompiler();
		compiler.compile(source.getPath(), Options.getClassPath());
		Vector errors = compiler.getErrors();
		assertEquals(1, errors.size());
		CompileError error = (CompileError) errors.elementAt(0);
		assertEquals(3, error.getLineNumber());
		// The caret sits under undefinedName: after the tab come ten spaces, one for each
		// character of "int bad = ".
		String[] lines = error.getErrorString().split(Options.NEWLINE);
		int n = lines.length;
		assertTrue(error.getErrorString(), lines[0].contains("symbol") && error.getErrorString().contains("undefinedName"));
		assertEquals("\tint bad = undefinedName;", lines[n - 2]);
		assertEquals("\t          ^", lines[n - 1]);
	}

	@Test
	public void aCorrectSourceCompilesIntoTheOutputFolder() throws Exception {
		File dir = Files.createTempDirectory("jc").toFile();
		File source = new File(dir, "B.java");
		FileWriter out = new FileWriter(source);
		out.write("package q; public class B {}\n");
		out.close();
		Options.setOutputDir(dir.getPath());
		JavaCompiler compiler = new JavaCompiler();
		compiler.compile(source.getPath(), Options.getClassPath());
		assertEquals(0, compiler.getErrors().size());
		// The package clause decides the folder: the source lies at the top of dir, but its class
		// goes to q/B.class.
		assertTrue(new File(dir, "q/B.class").exists());
	}
}
