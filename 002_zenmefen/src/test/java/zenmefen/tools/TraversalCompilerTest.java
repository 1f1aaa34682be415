package zenmefen.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import zenmefen.runtime.RuntimeTestSupport;
import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.util.javacompiler.JavaCompiler;

/**
 * Zenmefen.compileTraversal on the wizard's traversal connector: p.Walk visits the q.Node objects
 * of a graph with a cycle once each; around without proceed() stops the walk below; errors are
 * reported at their .trv line.
 */
public class TraversalCompilerTest {

	/**
	 * before() records each visited object in seen; around() returns null without proceed() once
	 * stop is set.
	 */
	static final String ASPECT = "package p;\nclass Counter {\n\tpublic java.util.Vector seen = new java.util.Vector();\n"
			+ "\tpublic boolean stop;\n\thook Visit {\n\t\tVisit(method(..args)) {\n\t\t\texecution(method);\n\t\t}\n"
			+ "\t\tbefore() {\n\t\t\tseen.add(thisJoinPointObject);\n\t\t}\n"
			+ "\t\taround() {\n\t\t\treturn stop ? null : proceed();\n\t\t}\n\t}\n}\n";

	// a -> [leaf -> b, b], a.next = { b, leaf }, b.next = a
	static final String GRAPH = "package q;\npublic class Node {\n"
			+ "\tpublic String name; public Object next; public java.util.List kids = new java.util.ArrayList();\n"
			+ "\tpublic Node(String name) { this.name = name; }\n\tpublic String toString() { return name; }\n"
			+ "\tpublic static Node graph() {\n\t\tNode a = new Node(\"a\"), b = new Node(\"b\");\n"
			+ "\t\tLeaf l = new Leaf(); l.up = b; a.kids.add(l); a.kids.add(b);\n"
			+ "\t\ta.next = new Object[] { b, new Leaf() }; b.next = a;\n\t\treturn a;\n\t}\n}\n"
			+ "class Leaf { Node up; }\n";

	static final String WALK = "package p;\n\ntraversalconnector Walk(q.Node) {\n\t\n"
			+ "\tp.Counter.Visit hook0 = new p.Counter.Visit(visiting q.Node);\n\t\n\thook0.before();\n\thook0.around();\n}\n";

	@Before
	public void noExit() {
		Options.setSystemExitAllowed(false);
		Options.setSystemExitException(true);
	}

	private File compileAspect() throws Exception {
		File asp = AspectCompilerTest.file("Counter.asp", ASPECT);
		Zenmefen.compileAspect(asp.getPath());
		JavaCompiler compiler = new JavaCompiler();
		compiler.compile(RuntimeTestSupport.write(new File(Options.getOutputDir()), "q/Node.java", GRAPH).getPath(), Options.getClassPath());
		assertEquals("[]", compiler.getErrors().toString());
		return asp;
	}

	@Test
	public void visitsEachNodeOnce() throws Exception {
		File asp = compileAspect();
		Zenmefen.compileTraversal(RuntimeTestSupport.write(asp.getParentFile(), "Walk.trv", WALK).getPath());
		ClassLoader l = AspectCompilerTest.output();
		Class node = l.loadClass("q.Node");
		Class walk = l.loadClass("p.Walk");
		Object w = walk.getConstructor().newInstance();
		// The Walk instance's public field Counter holds the aspect instance whose fields the
		// assertions read.
		Object counter = walk.getField("Counter").get(w);
		walk.getMethod("traverse", node).invoke(w, node.getMethod("graph").invoke(null));
		// Only the two Node objects are recorded, each once, although b is reachable from a three
		// ways and b.next leads back to a; the Leaf objects are no q.Node.
		assertEquals("[a, b]", counter.getClass().getField("seen").get(counter).toString());
		// around without proceed(): nothing below the root is visited
		counter.getClass().getField("stop").set(counter, Boolean.TRUE);
		// seen is not cleared, so this walk appends to the first list. a is recorded by its
		// before(), but its around() returns without proceeding, so b is never reached: [a, b, a].
		walk.getMethod("traverse", node).invoke(w, node.getMethod("graph").invoke(null));
		assertEquals("[a, b, a]", counter.getClass().getField("seen").get(counter).toString());
	}

	@Test
	public void unknownHookAtItsLine() throws Exception {
		File asp = compileAspect();
		String walk = "traversalconnector Bad(*) {\n\tp.Counter.Visit hook0 = new p.Counter.Visit(visiting q.Node);\n";
		assertEquals(3, error(asp, walk + "\tp.Counter.Nope hook1 = new p.Counter.Nope(visiting q.Node);\n}\n"));
		// hook1 is used without being declared; only hook0 exists.
		assertEquals(3, error(asp, walk + "\thook1.before();\n}\n"));
	}

	/**
	 * Compiles the traversal connector beside the aspect; returns the line of its one error.
	 */
	private int error(File asp, String text) throws Exception {
		return AspectParserTest.errorLine(RuntimeTestSupport.write(asp.getParentFile(), "Bad.trv", text));
	}
}
