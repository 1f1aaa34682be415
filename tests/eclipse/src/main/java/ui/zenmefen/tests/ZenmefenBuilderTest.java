/*
 * Drives the ZenmeFen builder inside a running workbench. Each test makes a Java project, adds the
 * nature through ZenmefenNatureAction, writes sources with write and waits for the auto-build with
 * build. Results are read from the bin folder, from problem markers through problems, and from
 * /proc through openFiles, which lists the src files the VM still holds open. The static helpers
 * are shared with ZenmefenEditorTest. build must run on the UI thread, since it pumps
 * Display.getCurrent().
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import ui.zenmefen.actions.ZenmefenNatureAction;
import ui.zenmefen.util.Aspect;
import ui.zenmefen.util.Connector;
import ui.zenmefen.util.Hook;
import ui.zenmefen.util.ZenmefenCodeGenerator;

/**
 * A project with the ZenmeFen nature builds the wizard's aspect skeleton, a connector, a
 * traversal connector and a refining class on the workspace's auto-build; errors become markers;
 * deleting the files deletes their classes.
 */
public class ZenmefenBuilderTest {

	static final String APP = "package q;\n"
			+ "public class App {\n"
			+ "	public int work(int x) { System.out.println(\"work \" + x); return x + 1; }\n"
			+ "	public static void main(String[] a) { System.out.println(\"result \" + new App().work(4)); }\n"
			+ "}\n";

	@Test
	public void buildsAspectAndConnectorAndDeletingThemDeletesTheirClasses() throws Exception {
		IProject project = createZenmefenProject("Build").getProject();
		write(project, "src/q/App.java", APP);
		// Each setter switches one advice of the generated skeleton on; all seven kinds are on
		// here, so every kind must compile.
		Aspect aspect = new Aspect("Logger", "p", "Trace");
		aspect.setBeforeAdvice(true);
		aspect.setAroundAdvice(true);
		aspect.setAroundThrowingAdvice(true);
		aspect.setAroundReturningAdvice(true);
		aspect.setAfterAdvice(true);
		aspect.setAfterThrowingAdvice(true);
		aspect.setAfterReturningAdvice(true);
		write(project, "src/p/Logger.asp", ZenmefenCodeGenerator.createAspect(aspect));
		write(project, "src/Tracing.con", connector("Tracing", "p.Logger.Trace", "q.App"));
		build();

		File bin = project.getLocation().append("bin").toFile();
		assertTrue(new File(bin, "p/Logger.class").isFile());
		// The hook Trace of p.Logger compiles to a class of its own named Logger_Trace.
		assertTrue(new File(bin, "p/Logger_Trace.class").isFile());
		assertTrue(new File(bin, "Connector/Tracing.class").isFile());
		assertEquals("", problems(project));
		assertEquals("", openFiles(project));

		// This is checked with no build() in between, so the class must already be gone when
		// delete returns.
		project.getFile("src/Tracing.con").delete(true, null);
		assertFalse(new File(bin, "Connector/Tracing.class").exists());
		project.getFile("src/p/Logger.asp").delete(true, null);
		assertFalse(new File(bin, "p/Logger.class").exists());
		assertFalse(new File(bin, "p/Logger_Trace.class").exists());
		// A build after both deletions must leave no stale markers behind.
		build();
		assertEquals("", problems(project));
	}

	@Test
	public void anErrorInAnAdviceIsAMarkerOnItsLineUntilFixed() throws Exception {
		IProject project = createZenmefenProject("BuildError").getProject();
		Aspect aspect = new Aspect("Logger", "p", "Trace");
		aspect.setBeforeAdvice(true);
		aspect.setAfterAdvice(true);
		String good = ZenmefenCodeGenerator.createAspect(aspect);
		// The regex escapes the parentheses and the brace; the inserted call goes on a new line of
		// its own inside before().
		String bad = good.replaceFirst("before\\(\\) \\{", "before() {\n\t\t\tundefinedCall(); // to do");
		// Counts lines up to the call. A prefix "a\nb\n" splits with limit -1 into "a", "b" and
		// "", giving 3, the 1-based line of the call; without -1 the trailing empty piece is
		// dropped and the count would be one short.
		int line = bad.substring(0, bad.indexOf("undefinedCall")).split("\n", -1).length;
		IFile file = write(project, "src/p/Logger.asp", bad);
		build();
		assertEquals("Logger.asp:" + line + ": The method undefinedCall() is undefined for the type Logger.Trace\n", problems(project));

		// Putting back the generated text and building again must remove the marker.
		file.setContents(new ByteArrayInputStream(good.getBytes()), true, false, null);
		build();
		assertEquals("", problems(project));
		assertTrue(project.getLocation().append("bin/p/Logger_Trace.class").toFile().isFile());
	}

	/** a hook with a refinable method, visited by a traversal connector and refined by a refining class */
	static final String COUNTER = "package p;\nclass Counter {\n\thook Visit {\n\t\tVisit(method(..args)) {\n\t\t\texecution(method);\n\t\t}\n"
			+ "\t\trefinable Object policy(int level) {\n\t\t\treturn \"allow\";\n\t\t}\n\t\tbefore() {\n\t\t\tSystem.out.println(policy(1));\n\t\t}\n\t}\n}\n";

	static final String DENY = "package p;\nclass Deny refining p.Counter.Visit {\n\tpublic Object policy(int level) {\n"
			+ "\t\treturn \"deny \" + thisHook + level;\n\t}\n}\n";

	static final String WALK = "package p;\ntraversalconnector Walk(q.Node) {\n"
			+ "\tp.Counter.Visit hook0 = new p.Counter.Visit(visiting q.Node);\n\thook0.before();\n}\n";

	@Test
	public void buildsTraversalConnectorAndRefiningClass() throws Exception {
		IProject project = createNodeProject("Traversal");
		write(project, "src/p/Walk.trv", WALK);
		write(project, "src/p/Deny.ref", DENY);
		build();
		File bin = project.getLocation().append("bin").toFile();
		assertTrue(new File(bin, "p/Walk.class").isFile());
		// The refining class Deny compiles into the Connector package, not into p.
		assertTrue(new File(bin, "Connector/Deny.class").isFile());
		assertEquals("", problems(project));
		assertEquals("", openFiles(project));
	}

	/** the refining class's Java error is mapped back from the generated class to its .ref line */
	@Test
	public void anErrorInARefiningClassIsAMarkerOnItsLine() throws Exception {
		IProject project = createNodeProject("RefinementError");
		write(project, "src/p/Deny.ref", DENY.replace("thisHook", "nothing"));
		build();
		assertEquals("Deny.ref:4: nothing cannot be resolved to a variable\n", problems(project));
	}

	/** A ZenmeFen project with the class q.Node and the aspect p.Counter. */
	static IProject createNodeProject(String name) throws Exception {
		IProject project = createZenmefenProject(name).getProject();
		write(project, "src/q/Node.java", "package q;\npublic class Node { public Node next; }\n");
		write(project, "src/p/Counter.asp", COUNTER);
		return project;
	}

	/** A Java project (src, bin) with the ZenmeFen nature, enabled through the project action. */
	static IJavaProject createZenmefenProject(String name) throws Exception {
		IJavaProject project = ZenmefenNatureActionTest.createJavaProject(name);
		ZenmefenNatureAction action = new ZenmefenNatureAction();
		// The action is handed the project as its selection before run acts on it.
		action.selectionChanged(null, new StructuredSelection(project));
		action.run(null);
		return project;
	}

	/** A connector as the connector wizard writes it: one hook instance on a class, its before advice. */
	static String connector(String name, String hookType, String className) {
		Hook hook = new Hook(hookType, 0);
		hook.addObjectContext(className);
		Connector connector = new Connector(name, "");
		connector.setStatic(true);
		connector.setInstances(new String[] { hook.toString() });
		connector.setBehavior(new Object[] { ZenmefenCodeGenerator.createInvocation("hook0", ZenmefenCodeGenerator.BEFORE) });
		return ZenmefenCodeGenerator.createConnector(connector);
	}

	/** Writes a file (and its folders) into the workspace, as saving it does. */
	static IFile write(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		// Creates each parent folder in turn. For src/p/Logger.asp (3 segments), i runs 1 and 2,
		// giving src and then src/p; the file itself is created below.
		for (int i = 1; i < file.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/** Waits for the workspace's auto-build while the UI thread keeps dispatching. */
	static void build() throws Exception {
		// wakeUp makes an auto-build job that is sleeping out its delay start now, so the join
		// does not sit through that delay.
		Job.getJobManager().wakeUp(ResourcesPlugin.FAMILY_AUTO_BUILD);
		// The join runs in a job of its own, so this thread can keep dispatching UI events while
		// the build runs.
		Job waiter = new Job("wait for build") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		// A system job stays out of the progress views.
		waiter.setSystem(true);
		waiter.schedule();
		Display display = Display.getCurrent();
		// getResult stays null until the waiter finishes; when no event is pending, the loop
		// sleeps 20 ms instead of spinning.
		while (waiter.getResult() == null)
			if (!display.readAndDispatch())
				Thread.sleep(20);
	}

	/** The files of the project's src folder that this VM holds open (Linux's /proc), one a line. */
	static String openFiles(IProject project) {
		String src = project.getLocation().append("src").toOSString(), s = "";
		// Each entry of /proc/self/fd is a link to what one descriptor has open, so this needs a
		// Linux VM.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < fds.length; i++) {
			try {
				String target = Files.readSymbolicLink(fds[i].toPath()).toString();
				// This is a prefix test on the src path, so files in any subfolder count.
				if (target.startsWith(src))
					s += target + "\n";
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return s;
	}

	/** "file:line: message" of each problem marker in the project, one a line. */
	static String problems(IProject project) throws Exception {
		// With subtypes included and infinite depth, Java problems on any file of the project
		// count, not only markers on the project itself.
		IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		String s = "";
		for (int i = 0; i < markers.length; i++)
			s += markers[i].getResource().getName() + ":" + markers[i].getAttribute(IMarker.LINE_NUMBER, -1) + ": "
					+ markers[i].getAttribute(IMarker.MESSAGE, "") + "\n";
		return s;
	}
}
