package ui.zenmefen.runner;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.JavaLaunchDelegate;

import ui.zenmefen.core.ZenmefenPlugin;

/**
 * Launches a ZenmeFen Application: the Java application of the Main tab run by the core's
 * zenmefen.runtime.Launcher, with the project's class path plus lib/zenmefen.jar and
 * lib/zenmefen-libs.jar, and the General and HotSwap tabs' attributes as launcher options. The
 * output shows in the Console as for a Java application.
 *
 * An option counts in the HotSwap mode in which the tab offers it. HotSwap 1 is the launcher's
 * transforming class loader, HotSwap 2 its -javaagent (always with the javassist callbacks of
 * "optimize loading time"). The TCP/IP port and suspend VM of HotSwap 1 become the VM's debug
 * agent. Without counterpart in the runtime, so without effect: tools.jar and replace standard
 * class loader (HotSwap 1 always replaces it, without JDI), replace excluded types (the JDK and
 * ZenmeFen are always excluded), the run-time weaver, its heuristics and the application server
 * mode (the agent transforms the classes of every class loader when they load), the pre-defined
 * cache.
 */
public class ZenmefenLaunchConfigurationDelegate extends JavaLaunchDelegate {

	/** the launch configuration type */
	public static final String TYPE_ID = "zenmefen.launchconfigurationtype";
	/** the core's launcher */
	public static final String LAUNCHER = "zenmefen.runtime.Launcher";

	/**
	 * The launcher runs instead of the main class of the Main tab, which it gets as argument.
	 */
	public String verifyMainTypeName(ILaunchConfiguration configuration) throws CoreException {
		// The superclass call is kept for its check of the Main tab's type, which throws
		// CoreException when it is missing. The user's class goes to the launcher in
		// getProgramArguments.
		super.verifyMainTypeName(configuration);
		return LAUNCHER;
	}

	public String getProgramArguments(ILaunchConfiguration configuration) throws CoreException {
		Vector options = getLauncherOptions(configuration);
		// The order is launcher options, then the user's main class, then the Arguments tab's
		// text, e.g. "-hotswap2 -optimizeloadingtime app.Main arg1".
		options.add(super.verifyMainTypeName(configuration));
		String result = "";
		for (int i = 0; i < options.size(); i++)
			result += quote((String) options.elementAt(i)) + " ";
		return result + super.getProgramArguments(configuration);
	}

	public String getVMArguments(ILaunchConfiguration configuration, String mode) throws CoreException {
		String result = super.getVMArguments(configuration, mode);
		if (!isHotSwap1(configuration)) {
			// The jar path is quoted because it may contain spaces.
			result += " " + quote("-javaagent:" + ZenmefenPlugin.getZenmefenJarFile());
		} else if (!ILaunchManager.DEBUG_MODE.equals(mode)
				&& (get(configuration, "zenmefen.tcpipportselected", ZenmefenHotSwapOptionsTab.TCP_IP_PORT_SELECTED_DEFAULT)
					|| get(configuration, "zenmefen.suspendvm", ZenmefenHotSwapOptionsTab.SUSPEND_VM_DEFAULT))) {
			// a debugger can attach there; in debug mode Eclipse's own is attached already
			result += " -agentlib:jdwp=transport=dt_socket,server=y,suspend="
				+ (get(configuration, "zenmefen.suspendvm", ZenmefenHotSwapOptionsTab.SUSPEND_VM_DEFAULT) ? "y" : "n")
				+ ",address=" + configuration.getAttribute("zenmefen.tcpipport", ZenmefenHotSwapOptionsTab.TCP_IP_PORT_DEFAULT);
		}
		return result;
	}

	/**
	 * The project's class path and the two jars of ZenmeFen.
	 */
	public String[] getClasspath(ILaunchConfiguration configuration) throws CoreException {
		String[] classpath = super.getClasspath(configuration);
		Vector result = new Vector();
		for (int i = 0; i < classpath.length; i++)
			result.add(classpath[i]);
		String[] jars = { ZenmefenPlugin.getZenmefenJarFile(), ZenmefenPlugin.getZenmefenLibsJarFile() };
		for (int i = 0; i < jars.length; i++) {
			boolean found = false;
			// Paths are compared as File rather than as strings, so a ZenmeFen jar already on the
			// project's path is not added a second time. Added jars go after the project's
			// entries.
			for (int j = 0; j < classpath.length; j++)
				found |= new File(classpath[j]).equals(new File(jars[i]));
			if (!found)
				result.add(jars[i]);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * The launcher's options for the attributes of the General and HotSwap tabs.
	 */
	public static Vector getLauncherOptions(ILaunchConfiguration configuration) throws CoreException {
		Vector options = new Vector();
		boolean hotSwap1 = isHotSwap1(configuration);
		// Exactly one mode option is always passed, and it always comes first.
		options.add(hotSwap1 ? "-hotswap1" : "-hotswap2");
		// General tab
		if (get(configuration, "zenmefen.debug", ZenmefenGeneralOptionsTab.DEBUG_DEFAULT))
			options.add("-debug");
		if (get(configuration, "zenmefen.logginglevelselected", ZenmefenGeneralOptionsTab.LOGGING_LEVEL_SELECTED_DEFAULT)) {
			options.add("-logginglevel");
			// A negative level is passed as 0.
			options.add("" + Math.max(0, configuration.getAttribute("zenmefen.logginglevel", ZenmefenGeneralOptionsTab.LOGGING_LEVEL_DEFAULT)));
		}
		if (get(configuration, "zenmefen.loadingintervalselected", ZenmefenGeneralOptionsTab.LOADING_INTERVAL_SELECTED_DEFAULT)) {
			int interval = configuration.getAttribute("zenmefen.loadinginterval", ZenmefenGeneralOptionsTab.LOADING_INTERVAL_DEFAULT);
			options.add("-loadinginterval");
			options.add("" + interval);
			// connectors loaded later can only advise classes that have traps
			if (interval > 0)
				options.add("-allclasses");
		}
		if (get(configuration, "zenmefen.loadingpriorityselected", ZenmefenGeneralOptionsTab.LOADING_PRIORITY_SELECTED_DEFAULT)) {
			options.add("-loadingpriority");
			options.add("" + configuration.getAttribute("zenmefen.loadingpriority", ZenmefenGeneralOptionsTab.LOADING_PRIORITY_DEFAULT));
		}
		String path = configuration.getAttribute("zenmefen.loadingpath", ZenmefenGeneralOptionsTab.LOADING_PATH_DEFAULT).trim();
		// A selected path that is blank after trimming is not passed.
		if (get(configuration, "zenmefen.loadingpathselected", ZenmefenGeneralOptionsTab.LOADING_PATH_SELECTED_DEFAULT) && path.length() > 0) {
			options.add("-loadingpath");
			options.add(path);
		}
		// With jutta off, the cache size is ignored even when it is selected.
		if (!get(configuration, "zenmefen.jutta", ZenmefenGeneralOptionsTab.JUTTA_DEFAULT)) {
			options.add("-nojutta");
		} else if (get(configuration, "zenmefen.cachesizeselected", ZenmefenGeneralOptionsTab.CACHE_SIZE_SELECTED_DEFAULT)) {
			options.add("-cachesize");
			options.add("" + configuration.getAttribute("zenmefen.cachesize", ZenmefenGeneralOptionsTab.CACHE_SIZE_DEFAULT));
		}
		// HotSwap tab: both modes
		if (get(configuration, "zenmefen.trapallmethods", ZenmefenHotSwapOptionsTab.TRAP_ALL_METHODS_DEFAULT))
			options.add("-trapallmethods");
		String excluded = configuration.getAttribute("zenmefen.excludedtypes", ZenmefenHotSwapOptionsTab.EXCLUDED_TYPES_DEFAULT).trim();
		if (get(configuration, "zenmefen.excludedtypesselected", ZenmefenHotSwapOptionsTab.EXCLUDED_TYPES_SELECTED_DEFAULT) && excluded.length() > 0) {
			options.add("-excludedtypes");
			options.add(excluded);
		}
		if (hotSwap1) {
			if (get(configuration, "zenmefen.optimizeloadingtime", ZenmefenHotSwapOptionsTab.OPTIMIZE_LOADING_TIME_DEFAULT))
				options.add("-optimizeloadingtime");
		} else {
			// In HotSwap 2 this is passed whatever the checkbox says.
			options.add("-optimizeloadingtime");
			// -trapaspects is offered only in HotSwap 2; HotSwap 1 ignores this attribute.
			if (get(configuration, "zenmefen.trapjascoaspects", ZenmefenHotSwapOptionsTab.TRAP_ZENMEFEN_ASPECTS_DEFAULT))
				options.add("-trapaspects");
		}
		return options;
	}

	private static boolean isHotSwap1(ILaunchConfiguration configuration) throws CoreException {
		return get(configuration, "zenmefen.hotswap1", ZenmefenHotSwapOptionsTab.HOTSWAP1_DEFAULT);
	}

	private static boolean get(ILaunchConfiguration configuration, String attribute, boolean defaultValue) throws CoreException {
		return configuration.getAttribute(attribute, defaultValue);
	}

	// one argument for DebugPlugin.parseArguments
	private static String quote(String argument) {
		// e.g. app.Main stays as it is, my dir becomes "my dir", a"b becomes "a\"b", and an empty
		// string becomes "" so that it still counts as one argument.
		if (argument.length() > 0 && argument.indexOf(' ') == -1 && argument.indexOf('"') == -1)
			return argument;
		return "\"" + argument.replaceAll("\"", "\\\\\"") + "\"";
	}
}
