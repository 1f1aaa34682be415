/*
 * Three tests drive the ZenmeFen launch configuration type through the Eclipse debug framework.
 * The first builds a project and launches it several times with different attribute maps,
 * comparing the console text, including runs after "false" is written to the connector's
 * .class.conf file. The second sets every tab attribute on one configuration and copies the values
 * through the General and HotSwap tabs declared in plugin.xml. It then checks the launcher options
 * and VM arguments the delegate derives from them. The third switches the target VM on the
 * preference page, builds a project at that target, and restores 5.0 in a finally block.
 * Reflection reaches the debug UI classes, which this code is not compiled against.
 */
package ui.zenmefen.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.preferences.ZenmefenPreferencePage;
import ui.zenmefen.runner.ZenmefenLaunchConfigurationDelegate;
import zenmefen.options.Options;

/**
 * A ZenmeFen Application run configuration runs the program through the core's launcher with
 * the project's connectors and the tabs' options; the preferences' target VM.
 */
public class ZenmefenLaunchTest {

	/** an aspect whose before advice prints the method */
	static final String LOGGER = "package p;\n\nclass Logger {\n\thook Trace {\n\t\tTrace(method(..args)) {\n\t\t\texecution(method);\n\t\t}\n"
			+ "\t\tbefore() {\n\t\t\tSystem.out.println(\"before \" + thisJoinPoint.getMethodName());\n\t\t}\n\t}\n}\n";

	@Test
	public void runsTheProgramAdvisedUnlessTheConnectorIsDisabled() throws Exception {
		IProject project = createProject("Launch").getProject();
		ZenmefenBuilderTest.write(project, "src/Tracing.con", ZenmefenBuilderTest.connector("Tracing", "p.Logger.Trace", "q.App"));
		ZenmefenBuilderTest.build();
		assertEquals("", ZenmefenBuilderTest.problems(project));

		// the runtime's output at the normal logging level, none when silent
		String out = launch(project, new TreeMap());
		// At the default logging level the runtime prints its own "Processing: q.App" line first;
		// the silent map removes it, leaving only the program's output.
		assertTrue(out, out.startsWith("Processing: q.App\n") && out.endsWith("\nbefore main\nbefore work\nwork 4\nresult 5\n"));
		assertEquals("before main\nbefore work\nwork 4\nresult 5\n", launch(project, silent()));
		File conf = project.getLocation().append("bin/Connector/Tracing.class.conf").toFile();
		// A .class.conf whose first line is "false" disables the Tracing connector, so the next
		// run loses both "before" lines.
		FileWriter w = new FileWriter(conf);
		w.write("false\n");
		w.close();
		assertEquals("work 4\nresult 5\n", launch(project, silent()));
		// The file is deleted so the later launches are advised again.
		conf.delete();

		// HotSwap 1, debug on: the runtime sees it; cache size, excluded types
		TreeMap options = silent();
		options.put("zenmefen.hotswap1", Boolean.TRUE);
		options.put("zenmefen.hotswap2", Boolean.FALSE);
		options.put("zenmefen.debug", Boolean.TRUE);
		options.put("zenmefen.cachesizeselected", Boolean.TRUE);
		options.put("zenmefen.cachesize", Integer.valueOf(1));
		// Debug prints Options.showDebugOutput() inside the launched VM, which proves that the
		// debug attribute reached the runtime there.
		ZenmefenBuilderTest.write(project, "src/q/Debug.java", "package q;\npublic class Debug {\n\tpublic static void main(String[] a) {\n"
				+ "\t\tSystem.out.println(\"debug \" + zenmefen.options.Options.showDebugOutput());\n\t\tApp.main(a);\n\t}\n}\n");
		ZenmefenBuilderTest.build();
		// configuration() applies the map after setting q.App as the main type, so this entry
		// overrides it.
		options.put(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "q.Debug");
		assertEquals("debug true\nbefore main\nbefore work\nwork 4\nresult 5\n", launch(project, options));
		options.put("zenmefen.excludedtypesselected", Boolean.TRUE);
		// The pattern q.A* matches q.App, so its methods lose their advice; Debug's own line still
		// prints.
		options.put("zenmefen.excludedtypes", "x.Y, q.A*");
		assertEquals("debug true\nwork 4\nresult 5\n", launch(project, options));
	}

	@Test
	public void tabsKeepTheirValuesAndBecomeLauncherOptions() throws Exception {
		// No project is set, because this test only round-trips attributes through the tabs.
		ILaunchConfigurationWorkingCopy config = configuration(null, new TreeMap());
		Object[][] values = {
			{ "zenmefen.debug", Boolean.TRUE }, { "zenmefen.logginglevelselected", Boolean.TRUE }, { "zenmefen.logginglevel", Integer.valueOf(1) },
			{ "zenmefen.loadingintervalselected", Boolean.TRUE }, { "zenmefen.loadinginterval", Integer.valueOf(500) },
			{ "zenmefen.loadingpriorityselected", Boolean.TRUE }, { "zenmefen.loadingpriority", Integer.valueOf(3) },
			{ "zenmefen.loadingpathselected", Boolean.TRUE }, { "zenmefen.loadingpath", "bin:lib/c.jar" },
			{ "zenmefen.jutta", Boolean.TRUE }, { "zenmefen.cachesizeselected", Boolean.TRUE }, { "zenmefen.cachesize", Integer.valueOf(20) },
			{ "zenmefen.predefinedcache", Boolean.FALSE }, { "zenmefen.hotswap1", Boolean.TRUE }, { "zenmefen.hotswap2", Boolean.FALSE },
			{ "zenmefen.toolsjar", "/opt/jdk/lib/tools.jar" }, { "zenmefen.replaceclassloader", Boolean.FALSE }, { "zenmefen.tcpipportselected", Boolean.TRUE },
			{ "zenmefen.tcpipport", Integer.valueOf(9000) }, { "zenmefen.suspendvm", Boolean.TRUE }, { "zenmefen.trapallmethods", Boolean.TRUE },
			{ "zenmefen.optimizeloadingtime", Boolean.FALSE }, { "zenmefen.excludedtypesselected", Boolean.TRUE },
			{ "zenmefen.excludedtypes", "q.A, r.*" }, { "zenmefen.replaceexcludedtypes", Boolean.TRUE }, { "zenmefen.trapjascoaspects", Boolean.TRUE },
			{ "zenmefen.runtimeweaver", Boolean.TRUE }, { "zenmefen.runtimeweaverheuristicsselected", Boolean.TRUE },
			{ "zenmefen.runtimeweaverheuristics", "q.H" }, { "zenmefen.applicationserver", Boolean.TRUE } };
		for (int i = 0; i < values.length; i++)
			config.setAttribute((String) values[i][0], values[i][1]);
		ILaunchConfigurationWorkingCopy copy = configuration(null, new TreeMap());
		Shell shell = new Shell();
		// the tab group of plugin.xml, by reflection: this fragment compiles without the debug UI
		IConfigurationElement[] groups = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.debug.ui.launchConfigurationTabGroups");
		Object group = null;
		for (int i = 0; i < groups.length; i++)
			if (ZenmefenLaunchConfigurationDelegate.TYPE_ID.equals(groups[i].getAttribute("type")))
				group = groups[i].createExecutableExtension("class");
		// createTabs receives a null dialog and the run mode; getTabs can only return tabs after
		// this call.
		call(group, "createTabs", new Object[] { null, ILaunchManager.RUN_MODE });
		Object[] tabs = (Object[]) call(group, "getTabs", new Object[0]);
		String names = "";
		for (int i = 0; i < tabs.length; i++)
			names += call(tabs[i], "getName", new Object[0]) + " ";
		assertEquals("Main Arguments JRE Classpath General HotSwap Common ", names);
		// Indices 4 and 5 are General and HotSwap, according to the names asserted just above.
		for (int i = 4; i < 6; i++) {
			call(tabs[i], "createControl", new Object[] { shell });
			call(tabs[i], "initializeFrom", new Object[] { config });
			call(tabs[i], "performApply", new Object[] { copy });
		}
		// a port that is no integer makes the HotSwap tab invalid, which disables Run
		call(tabs[5], "initializeFrom", new Object[] { configuration(null, new TreeMap()) });
		Field port = tabs[5].getClass().getDeclaredField("txtTcpIpPort");
		port.setAccessible(true);
		((Text) port.get(tabs[5])).setText("abc");
		assertEquals(Boolean.FALSE, call(tabs[5], "isValid", new Object[] { copy }));
		assertEquals("The TCP/IP port must be an integer that is larger than 0.", call(tabs[5], "getErrorMessage", new Object[0]));
		shell.dispose();
		for (int i = 0; i < values.length; i++)
			assertEquals((String) values[i][0], values[i][1], copy.getAttributes().get(values[i][0]));

		// With hotswap1 and jutta true, the options include -hotswap1 and leave out -nojutta.
		assertEquals("[-hotswap1, -debug, -logginglevel, 1, -loadinginterval, 500, -allclasses, -loadingpriority, 3, -loadingpath, bin:lib/c.jar, "
				+ "-cachesize, 20, -trapallmethods, -excludedtypes, q.A, r.*]", ZenmefenLaunchConfigurationDelegate.getLauncherOptions(copy).toString());
		ZenmefenLaunchConfigurationDelegate delegate = new ZenmefenLaunchConfigurationDelegate();
		String vm = delegate.getVMArguments(copy, ILaunchManager.RUN_MODE);
		// hotswap1, suspendvm and port 9000 together produce a JDWP socket agent that suspends and
		// listens on 9000.
		assertTrue(vm, vm.endsWith(" -agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=9000"));
		copy.setAttribute("zenmefen.hotswap1", false);
		copy.setAttribute("zenmefen.jutta", false);
		vm = delegate.getVMArguments(copy, ILaunchManager.RUN_MODE);
		// With hotswap1 and jutta both off, the VM arguments end with the ZenmeFen jar as a Java
		// agent instead.
		assertTrue(vm, vm.endsWith(" -javaagent:" + ZenmefenPlugin.getZenmefenJarFile()));
		assertEquals("[-hotswap2, -debug, -logginglevel, 1, -loadinginterval, 500, -allclasses, -loadingpriority, 3, -loadingpath, bin:lib/c.jar, "
				+ "-nojutta, -trapallmethods, -excludedtypes, q.A, r.*, -optimizeloadingtime, -trapaspects]",
				ZenmefenLaunchConfigurationDelegate.getLauncherOptions(copy).toString());
	}

	@Test
	public void preferencePageSetsTheTargetVm() throws Exception {
		Shell shell = new Shell();
		ZenmefenPreferencePage page = new ZenmefenPreferencePage();
		page.init(PlatformUI.getWorkbench());
		page.createControl(shell);
		try {
			// Both buttons are set, because setSelection on an SWT radio button does not clear its
			// siblings.
			select(shell, "Java 2 Platform SE v1.4", "Java 2 Platform SE v5.0");
			page.performOk();
			assertEquals("1.4", Options.getTarget());
			assertEquals("1.4", ZenmefenPlugin.getPlugin().getPreferenceStore().getString(ZenmefenPreferencePage.TARGET_VM_PREFERENCE_ID));
			// what the generators write for a traversal connector and a refining class compiles at 1.4
			IProject project = ZenmefenBuilderTest.createNodeProject("TargetVM");
			ZenmefenBuilderTest.write(project, "src/p/Walk.trv", ZenmefenBuilderTest.WALK);
			ZenmefenBuilderTest.write(project, "src/p/Deny.ref", ZenmefenBuilderTest.DENY);
			ZenmefenBuilderTest.build();
			assertEquals("", ZenmefenBuilderTest.problems(project));
			assertTrue(project.getLocation().append("bin/Connector/Deny.class").toFile().isFile());
		} finally {
			select(shell, "Java 2 Platform SE v5.0", "Java 2 Platform SE v1.4");
			page.performOk();
			shell.dispose();
		}
		assertEquals("1.5", Options.getTarget());
	}

	/**
	 * Picks the first public method, inherited ones included, whose name and argument count match;
	 * overloads with the same count are not told apart by type.
	 */
	private static Object call(Object target, String name, Object[] arguments) throws Exception {
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == arguments.length)
				return methods[i].invoke(target, arguments);
		throw new NoSuchMethodException(name);
	}

	private static void select(Composite parent, String on, String off) {
		((Button) ZenmefenWizardTest.find(parent, Button.class, on)).setSelection(true);
		((Button) ZenmefenWizardTest.find(parent, Button.class, off)).setSelection(false);
	}

	/** Options with the logging level silent. */
	static TreeMap silent() {
		TreeMap options = new TreeMap();
		options.put("zenmefen.logginglevelselected", Boolean.TRUE);
		options.put("zenmefen.logginglevel", Integer.valueOf(2));
		return options;
	}

	/** A project with the ZenmeFen nature, q.App and the aspect p.Logger. */
	static IJavaProject createProject(String name) throws Exception {
		IJavaProject project = ZenmefenBuilderTest.createZenmefenProject(name);
		ZenmefenBuilderTest.write(project.getProject(), "src/q/App.java", ZenmefenBuilderTest.APP);
		ZenmefenBuilderTest.write(project.getProject(), "src/p/Logger.asp", LOGGER);
		return project;
	}

	/** A ZenmeFen Application configuration running q.App, with these attributes. */
	static ILaunchConfigurationWorkingCopy configuration(IProject project, Map attributes) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// A new unsaved working copy named "run" with no container.
		ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType(ZenmefenLaunchConfigurationDelegate.TYPE_ID)
				.newInstance(null, "run");
		if (project != null)
			config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "q.App");
		// The map is applied last, so its entries override the project and main type set above.
		for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			config.setAttribute((String) e.getKey(), e.getValue());
		}
		return config;
	}

	/** Runs the configuration; the program's output as the Console shows it. */
	static String launch(IProject project, Map attributes) throws Exception {
		// Takes the launch's first process; its console text is the value to compare.
		IProcess process = configuration(project, attributes).launch(ILaunchManager.RUN_MODE, null).getProcesses()[0];
		// DebugUITools.getConsole(process).getDocument().get(), by reflection (no debug UI to compile against)
		Method getConsole = Platform.getBundle("org.eclipse.debug.ui").loadClass("org.eclipse.debug.ui.DebugUITools")
				.getMethod("getConsole", new Class[] { IProcess.class });
		// end is a 120-second deadline; stable is the time after which the console counts as
		// settled, and 0 means no such time has been set yet.
		long end = System.currentTimeMillis() + 120000, stable = 0;
		Display display = Display.getCurrent();
		Object console;
		// The console is created on the UI thread, so events are dispatched while waiting for it,
		// with 20 ms sleeps when none are pending.
		while ((console = getConsole.invoke(null, new Object[] { process })) == null && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(20);
		Object document = console.getClass().getMethod("getDocument").invoke(console);
		Method get = document.getClass().getMethod("get");
		String text = "";
		// until the process ended and the console has not changed for a second
		while (System.currentTimeMillis() < end && (!process.isTerminated() || System.currentTimeMillis() < stable)) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
			String now = (String) get.invoke(document);
			// Restarts the one-second window on each change, or when the process is first seen
			// terminated; a process that prints nothing therefore still gets one quiet second
			// after it ends.
			if (!now.equals(text) || stable == 0 && process.isTerminated())
				stable = System.currentTimeMillis() + 1000;
			text = now;
		}
		// The message carries the command line and the output, so a failing launch can be
		// diagnosed.
		assertTrue(process.getAttribute(IProcess.ATTR_CMDLINE) + "\n" + text, process.isTerminated() && process.getExitValue() == 0);
		return text;
	}
}
