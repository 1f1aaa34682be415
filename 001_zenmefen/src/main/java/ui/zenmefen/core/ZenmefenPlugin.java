package ui.zenmefen.core;

import zenmefen.options.Options;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

import ui.zenmefen.actions.ZenmefenResourceChangeListener;
import ui.zenmefen.errorhandling.ErrorHandler;

/**
 * This class is the central class of this application.
 *
 * It is the entry point of the plug-in and is responsible
 * for administrating the plug-in components available to Zenmefen,
 * as well als keeping references to the most important Zenmefen classes.
 */
public class ZenmefenPlugin extends AbstractUIPlugin implements IStartup {

    /* static constants */
	/** the local file.separator property */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/** the local line.separator property */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/** the local os.name property */
	public static final String OS_NAME = System.getProperty("os.name");
	/** the local path.separator property */
	public static final String PATH_SEPARATOR = System.getProperty("path.separator");
	/** the plug-in id */
	public static final String PLUGIN_ID        = "zenmefen";//$NON-NLS-1$
	
	/** the marker id for advice markers */
	public static final String ADVICE_MARKER_ID = "zenmefen.jascoadvicemarker";//$NON-NLS-1$
	/** the builder id */
	public static final String BUILDER_ID = "zenmefen.jascobuilder";//$NON-NLS-1$
	/** the introspector view id */
	public static final String INTROSPECTOR_VIEW_ID = "zenmefen.jascointrospectorview"; //$NON-NLS-1$
	/** the joinpointlookup view id */
	public static final String JOINPOINT_LOOKUP_VIEW_ID = "zenmefen.jascojoinpointlookupview"; //$NON-NLS-1$
	/** the zenmefen nature id */
	public static final String NATURE_ID = "zenmefen.jasconature";//$NON-NLS-1$
	
	/** the 'connector' directory name */
	public static final String CONNECTOR_DIR = "Connector";
	/** the 'icons' icon directory name */
	public static final String ICONS_DIR = "icons";
	/** the 'lib' directory name */
	public static final String LIB_DIR = "lib";
	
	/** the after advice icon */
    public static final String AFTER_ADVICE_ICON = "after_advice.gif"; //$NON-NLS-1$
    /** the around advice icon */
    public static final String AROUND_ADVICE_ICON = "around_advice.gif"; //$NON-NLS-1$
    /** the aspect icon */
    public static final String ASPECT_ICON = "aspect.gif"; //$NON-NLS-1$
    /** the before advice icon */
    public static final String BEFORE_ADVICE_ICON = "before_advice.gif"; //$NON-NLS-1$
    /** the default method icon */
    public static final String DEFAULT_METHOD_ICON = "default_method.gif"; //$NON-NLS-1$
    /** the hook method icon */
    public static final String HOOK_ICON = "hook.gif"; //$NON-NLS-1$
    /** the hook constructor method icon */
    public static final String HOOK_CONSTRUCTOR_ICON = "hook_constructor.gif"; //$NON-NLS-1$
    /** the introspector icon */
    public static final String INTROSPECTOR_ICON = "introspector.gif"; //$NON-NLS-1$
    /** the zenmefen icon */
    public static final String ZENMEFEN_ICON = "zenmefen.gif"; //$NON-NLS-1$
    /** the joinpoint lookup icon */
    public static final String JOINPOINT_LOOKUP_ICON = "joinpoint_lookup.gif"; //$NON-NLS-1$
    /** the private method icon */
    public static final String PRIVATE_METHOD_ICON = "private_method.gif"; //$NON-NLS-1$
    /** the protected method icon */
    public static final String PROTECTED_METHOD_ICON = "protected_method.gif"; //$NON-NLS-1$
    /** the public method icon */
    public static final String PUBLIC_METHOD_ICON = "public_method.gif"; //$NON-NLS-1$
    /** the connector icon */
    public static final String CONNECTOR_ICON = "connector.gif"; //$NON-NLS-1$
    
    /* static fields */
	/** The shared instance. */
	private static ZenmefenPlugin plugin;
	
	/* Construction and Configuration */
	/**
	 * Return the instance of this plug-in (singleton)
	 */
	public static ZenmefenPlugin getPlugin(){
		// Null until the first ZenmefenPlugin is constructed. After that it keeps pointing at that
		// first instance.
		return plugin;
	}

	/**
	 * Logs any <code>Throwable</code> object to the plug-in log file
	 *
	 * @param t the Throwable to be logged
	 */
	public static void log(Throwable t) {
		// Wraps the throwable as an ERROR status under PLUGIN_ID, with its message and stack, so
		// it follows the same path as log(IStatus).
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, t.getMessage(), t));
	}

	/**
	 * Logs any <code>IStatus</code> object to the plug-in log file
	 *
	 * @param status the IStatus to be logged
	 */
	public static void log(IStatus status) {
		// Needs the shared instance. Called before any ZenmefenPlugin is constructed, getPlugin() is
		// null and this throws NullPointerException.
		getPlugin().getLog().log(status);
	}
	
	/**
	 * Return the current workspace of the IDE
	 * Use this method if you need to access anything in the workspace
	 */
	public static IWorkspace getWorkspace(){
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Zenmefen plugin constructor.
	 */
	public ZenmefenPlugin() {
		super();
		// Only the first instance becomes the shared one; a later construction leaves it
		// unchanged.
		if (plugin == null) {
			plugin = this;
		}
		// ZenmeFen's parsers and compilers run inside the workbench, where an error must never end
		// it: Options.stop() throws or returns instead of calling System.exit.
		Options.setSystemExitAllowed(false);
		// Runs on every construction, so each instance registers its own resource change listener.
		getWorkspace().addResourceChangeListener(new ZenmefenResourceChangeListener());
	}

	/**
	 * Get the plug-in physical path
	 *
	 * @return String
	 */
	public static String getPluginPath(){
		// If resolving the bundle fails, the result is just FILE_SEPARATOR. If only
		// canonicalisation fails, it is the raw URL path plus the separator.
		String pathName = "";
		try {
            URL bundleURL = getPlugin().getBundle().getEntry("/");
            URL zenmefenURL = Platform.resolve(bundleURL);
            pathName = zenmefenURL.getPath();
            File dir = new File(pathName);
            // Converts the URL path into the platform's form and resolves relative segments.
            pathName = dir.getCanonicalPath();
	    }
		catch (IOException ioe) {
	        System.err.println(ioe.toString());
	    }
	    // The path always ends with a separator, so callers append names directly, e.g.
	    // "/eclipse/plugins/zenmefen/" + "lib".
	    return pathName+FILE_SEPARATOR;
	}
	
	/**
	 * Return the path to the zenmefen.jar file
	 */
	public static String getZenmefenJarFile(){
		// E.g. "/eclipse/plugins/zenmefen/" gives "/eclipse/plugins/zenmefen/lib/zenmefen.jar" on Unix.
		return ZenmefenPlugin.getPluginPath()+LIB_DIR+FILE_SEPARATOR+"zenmefen.jar";
	}
	
	/**
	 * Return the path to the zenmefen-libs.jar file
	 */
	public static String getZenmefenLibsJarFile(){
		return ZenmefenPlugin.getPluginPath()+LIB_DIR+FILE_SEPARATOR+"zenmefen-libs.jar";
	}
	
	/**
	 * Return the project's classpath
	 */
	public static String[] getProjectClasspath(IJavaProject project){
		/* first we have to get the path! */
		String result[] = null;
		try {
			// true ignores entries that cannot be resolved instead of failing.
			IClasspathEntry[] classpaths = project.getResolvedClasspath(true);
			result = new String[classpaths.length];
			for(int i=0;i<classpaths.length;i++) {
				String path = classpaths[i].getPath().makeAbsolute().toOSString();
				// Workspace-relative entries such as "/proj/bin" only become real file paths when
				// prefixed with the workspace location.
				String absolute = ZenmefenPlugin.getWorkspacePath()+path;

				// check if this path is valid and exists as a file
				File absolutecheck = new File(absolute);
				if (absolutecheck.exists()) {
					result[i] = absolute;
				} else {
					// Entries that do not exist under the workspace, such as external jars, keep
					// their own path.
					result[i] = path;
				}
			}
		} catch(JavaModelException e) {
			ErrorHandler.printException(e.toString());
		}
		// Null if the classpath could not be read; otherwise one path per resolved entry, in
		// classpath order.
		return result;
	}
	
	public static String getWorkspacePath() {
		return ZenmefenPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}
	
	public static String getProjectClasspathString(IJavaProject project){
		String result = "";
		String[] classpaths = ZenmefenPlugin.getProjectClasspath(project);
		for(int i=0;i<classpaths.length;i++) {
			// Every entry, including the last, is followed by the separator, e.g. "a.jar:b.jar:".
			// An empty classpath yields "".
			result += classpaths[i]+(ZenmefenPlugin.PATH_SEPARATOR);
		}
		return result;
	}
	

	
	/**
	 * Lookup an image in the icons directory of this plug-in.
	 * The image is then returned as an image descriptor instance
	 *
	 * @return the image descriptor instance, or the missing image descriptor if the URL is malformed
	 */
    public static ImageDescriptor getImageDescriptor(String name) {
        try {
            // Looks only in the plug-in's icons directory. The name is appended unchanged.
            URL url = new File(ZenmefenPlugin.getPluginPath()+ZenmefenPlugin.ICONS_DIR+ZenmefenPlugin.FILE_SEPARATOR+name).toURL();
            return ImageDescriptor.createFromURL(url);
        } catch (MalformedURLException e) {
            // Callers always get a descriptor, never null.
            return ImageDescriptor.getMissingImageDescriptor();
        }
	}

    /**
     * Called on startup and sets all default preferences
     */
	public void earlyStartup(){

		// Sets defaults as soon as the workbench has started, before the preferences are otherwise
		// read.
		initializeDefaultPreferences();
	}

	/* methods */
    /**
     * Return the name and version of this plug-in
     *
     * @return the name and version of this plug-in
     */
    public static String getVersion(){
        Bundle bundle = ZenmefenPlugin.getPlugin().getBundle();
		// A missing header comes back as null and shows up as the text "null" in the result.
		String bundleName = (String)bundle.getHeaders().get("Bundle-Name");
		String version = (String)bundle.getHeaders().get("Bundle-Version");

	    return bundleName + " " + version;
    }

    /* Preference Methods */
	/**
	 * Sets the default target VM depending on the JDT version.
	 */
	public void initializeDefaultPreferences(){
		/* choose between 1.4 or 1.5 */
		Bundle bundle = JavaCore.getPlugin().getBundle();
		String version = (String)bundle.getHeaders().get("Bundle-Version");

		// JDT versions starting with "3.0" default to 1.4; every other version defaults to 1.5.
		if (version.startsWith("3.0")) {
			ZenmefenPlugin.getPlugin().getPluginPreferences().setDefault("zenmefen.targetvm", "1.4");
			// Also resets any stored value, so on 3.0 the target is forced back to 1.4 at each
			// startup.
			ZenmefenPlugin.getPlugin().getPluginPreferences().setToDefault("zenmefen.targetvm");
		} else {
			ZenmefenPlugin.getPlugin().getPluginPreferences().setDefault("zenmefen.targetvm", "1.5");
		}

		/* sync the targetvm in preferences settings with options */
		Options.setTarget(ZenmefenPlugin.getPlugin().getPluginPreferences().getString("zenmefen.targetvm"));
	}

}
