package ui.zenmefen.actions;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.errorhandling.ErrorHandler;

public class ZenmefenResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor {

	public void resourceChanged(IResourceChangeEvent event) {

		IResourceDelta delta = event.getDelta();
		// Some event types carry no delta, and there is nothing to visit then.
		if(delta != null){
			try{
				delta.accept(this);
			}
			catch(Exception e){
				// cannot do anything else than :
				ErrorHandler.printException(e.toString());
			}
		}
	}

	/**
	 * Always returns true so children are visited, and files removed deep inside a removed folder
	 * are still handled.
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		// only open ZenmeFen projects; a removed project takes its classes with it
		if (delta.getResource() instanceof IProject) {
			IProject project = (IProject)delta.getResource();
			return project.isAccessible() && project.hasNature(ZenmefenPlugin.NATURE_ID);
		}
		// we are only intrested in deleted files
		if (delta.getKind() == IResourceDelta.REMOVED) {
			String extension = delta.getResource().getFileExtension();

			if(delta.getResource() instanceof IFile){
				// The literal comes first because getFileExtension is null for names without an
				// extension.
				if("asp".equals(extension)){
					deleteCompiledAspect((IFile)delta.getResource());
				}
				else if("con".equals(extension)){
					deleteCompiledConnector((IFile)delta.getResource());
				}		
			}
		}
		return true;
	}

	private void deleteCompiledAspect(IFile aspect){
		try{
			// get location of the aspect file (removing '.asp' from the classname)
			IProject project = aspect.getProject();

			// Strips the 4 characters of ".asp": "Foo.asp" gives "Foo".
			String aspectname = aspect.getName().substring(0,aspect.getName().length() - 4);
			IJavaProject jp = JavaCore.create(project);

			// The classes are in the output folder under the aspect's folder relative to its source
			// folder: "src/a/Foo.asp" gives "<output>/a".
			IPath aspectspec = aspect.getParent().getProjectRelativePath();
			IClasspathEntry[] entries = jp.getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				IPath source = entries[i].getPath().removeFirstSegments(1);
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && source.segmentCount() > 0 && source.isPrefixOf(aspectspec)) {
					aspectspec = aspectspec.removeFirstSegments(source.segmentCount());
				}
			}

			// The output folder path minus its project segment: "/p/bin" gives "<project
			// location>/bin".
			String outputdir = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).append(aspectspec).toOSString();
			File file = new File(outputdir);
			if (file.exists() && file.isDirectory()){
				File[] contents = file.listFiles();
				for (int i = 0; i < contents.length; i++) {
					// Deletes "Foo.class", its hooks "Foo$Bar.class" and every class starting with
					// "Foo_". This prefix also matches the classes of an aspect named, for example,
					// "Foo_Bar".
					if((contents[i].getName().equals(aspectname+".class")) || (contents[i].getName().startsWith(aspectname+"_")) || (contents[i].getName().startsWith(aspectname+"$"))){
						contents[i].delete();
					}
				}
			}
		}
		catch(Exception e){
			ErrorHandler.printException(e.toString());
		}
	}

	private void deleteCompiledConnector(IFile connector){
		try{
			// get location of the connector file (removing '.con' from the classname)
			IProject project = connector.getProject();

			// Strips the 4 characters of ".con".
			String connectorname = connector.getName().substring(0,connector.getName().length() - 4);

			IJavaProject jp = JavaCore.create(project);

			String outputLocation = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();
			// Connectors always compile into the "Connector" folder, whatever their source folder.
			// This is the same place IntrospectorAction lists. A ".class.conf" file beside the
			// class is kept.
			String outputDir = outputLocation + ZenmefenPlugin.FILE_SEPARATOR+"Connector";
			File file = new File(outputDir);
			if (file.exists() && file.isDirectory()){
				File[] contents = file.listFiles();
				for (int i = 0; i < contents.length; i++) {
					if(contents[i].getName().equals(connectorname+".class")){
						contents[i].delete();
					}
				}
			}
		}
		catch(Exception e){
			ErrorHandler.printException(e.toString());
		}
	}	
}
