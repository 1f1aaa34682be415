/*
 * Builds a chain of URL class loaders that see an Eclipse Java project's build output and
 * classpath entries on top of the plugin's own classes. Each extendClassLoader call for a new
 * project wraps the current loader in a new one. The new loader holds all earlier URLs plus that
 * project's, and the URL array is stored per project, so a repeat call returns it without
 * rebuilding. makeClassPath turns such an array into a separator-joined string, and getLoader and
 * getClass use the newest loader.
 */
package ui.zenmefen.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

import ui.zenmefen.core.ZenmefenPlugin;

public class ProjectClassLoader {
	
	private URLClassLoader cl;
	private Vector projects = new Vector();
	private Vector urls = new Vector();
	
	public ProjectClassLoader(IJavaProject project){
	   try {				    
			Class pluginClass = ZenmefenPlugin.getPlugin().getBundle().loadClass("ui.zenmefen.core.ZenmefenPlugin");
			// The empty loader's parent is the plugin bundle's class loader, so plugin classes
			// resolve through it.
			cl = new URLClassLoader(new URL[0], pluginClass.getClassLoader());
	    } catch (Exception e) {
	    	System.out.println(e);
	    }
	    extendClassLoader(project);	
	}
	
	public URLClassLoader getLoader(){
	 return cl;
	}
	
	public ProjectClassLoader(){
		try {				    
			Class pluginClass = ZenmefenPlugin.getPlugin().getBundle().loadClass("ui.zenmefen.core.ZenmefenPlugin");
			cl = new URLClassLoader(new URL[0], pluginClass.getClassLoader());
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public URL[] extendClassLoader(IJavaProject project) {
		if (projects.contains(project)){
			System.out.println("Project found");
			return (URL[])urls.elementAt(projects.indexOf(project));
		}
		URL[] newClasses = new URL[0];
		try {
			// The output location is workspace-relative, so its first segment is dropped and the
			// rest is appended to the project's file-system location.
			String output = project.getCorrespondingResource().getLocation().
							append(project.getOutputLocation().removeFirstSegments(1)).toOSString();
			String[] classpaths = ZenmefenPlugin.getProjectClasspath(project);
			URL[] classes = cl.getURLs();
			// Example: a loader holding 2 URLs and a project with 3 classpath entries give 2 + 1 +
			// 3 = 6 slots, with the output folder at index 2.
			newClasses = new URL[classes.length + 1 + classpaths.length];
			System.arraycopy(classes,0,newClasses,0,classes.length);
			int idx = classes.length;
			newClasses[idx] = new URL(new StringBuffer("file:").append(output).append("/").toString());
			for (int i = 0; i < classpaths.length; i++) {
				idx++;
				String path = classpaths[i];
				// URLClassLoader treats a URL ending in '/' as a directory and any other as a JAR,
				// hence the slash only on non-jar paths.
				if (path.endsWith(".jar")){
					newClasses[idx] = new URL(new StringBuffer("file:").append(classpaths[i]).toString());
				} else {
					newClasses[idx] = new URL(new StringBuffer("file:").append(classpaths[i]).append("/").toString());
				}
			}
			cl = URLClassLoader.newInstance(newClasses,getLoader());
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (JavaModelException ex) {
			ex.printStackTrace();
		}
		projects.add(project);
		urls.add(newClasses);
		return newClasses;
	}
	
	/**
	 * Joins each URL's path with the platform path separator, with none after the last; two URLs
	 * on Unix give '/p/bin/:/lib/a.jar', and an empty array gives ''.
	 */
	public String makeClassPath(URL[] urls) {
		String result = "";
		for (int i = 0; i < urls.length; i++){
			result = new StringBuffer(result).append(urls[i].getPath()).toString();
			if (i < urls.length - 1){
				result = new StringBuffer(result).append(System.getProperty("path.separator")).toString();
			}
		}
		return result;
	} 
	
	public Class getClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, cl);
	}
}
