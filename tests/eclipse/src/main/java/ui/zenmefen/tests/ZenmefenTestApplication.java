/*
 * Runs as an Eclipse application that creates the display and the IDE workbench. After the
 * workbench has started, it queues the test run on the UI thread and then closes the workbench.
 * Closing ends createAndRunWorkbench, so start can return. The failure count passes from the
 * queued runnable to start through the failed field.
 */
package ui.zenmefen.tests;

import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the IDE workbench, runs the JUnit 4 classes of this fragment named *Test in the UI thread,
 * prints "N passed, N failed", closes the workbench and exits with 1 on a failure.
 */
public class ZenmefenTestApplication implements IApplication {

	/**
	 * Stays -1 unless runTests returns. An exception, or tests that never ran, therefore gives
	 * exit code 1.
	 */
	private int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
				public void postStartup() {
					super.postStartup();
					// asyncExec runs the tests after postStartup returns, on the UI thread that
					// the tests need.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							try {
								failed = runTests();
							} catch (Throwable t) {
								t.printStackTrace();
							}
							// The workbench closes even after a Throwable; without this the event
							// loop would keep start from returning.
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			// The display is disposed only once the workbench loop has ended.
			display.dispose();
		}
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	private int runTests() throws ClassNotFoundException {
		Vector classes = new Vector();
		// -Dzenmefen.tests=A,B (or ZENMEFEN_TESTS=A,B) runs only those classes
		String only = System.getProperty("zenmefen.tests", System.getenv("ZENMEFEN_TESTS"));
		Enumeration entries = Platform.getBundle("zenmefen.tests").findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = ((URL) entries.nextElement()).getPath();
			// For the path /ui/zenmefen/tests/ZenmefenPluginTest.class, the simple name drops the
			// trailing 6 chars of ".class". With only = "A,ZenmefenPluginTest", the code searches
			// ",A,ZenmefenPluginTest," for ",ZenmefenPluginTest,". The commas stop one name from
			// matching inside a longer one.
			if (only != null && ("," + only + ",").indexOf("," + path.substring(path.lastIndexOf('/') + 1, path.length() - 6) + ",") == -1)
				continue;
			// Dropping the leading slash and ".class" and turning slashes into dots gives
			// ui.zenmefen.tests.ZenmefenPluginTest.
			classes.add(getClass().getClassLoader().loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
		}
		Result result = JUnitCore.runClasses((Class[]) classes.toArray(new Class[classes.size()]));
		for (Iterator i = result.getFailures().iterator(); i.hasNext();) {
			Failure failure = (Failure) i.next();
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		}
		// Passed is the run count minus the failure count.
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
		return result.getFailureCount();
	}
}
