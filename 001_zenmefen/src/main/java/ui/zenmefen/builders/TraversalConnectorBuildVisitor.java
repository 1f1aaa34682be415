/*
 * Compiles each non-empty .trv file that a resource or delta visit reaches through build, as a
 * traversal connector. Around the compile it points the shared Options class loader at a loader
 * built from the project's Java classpath, and restores the earlier loader afterwards. It also
 * passes that classpath and the output directory to Zenmefen. Problem markers on the file are then
 * replaced by one marker per returned compile error.
 */
package ui.zenmefen.builders;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;

import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.util.PluginInternalCompiler;
import ui.zenmefen.util.ProjectClassLoader;

public class TraversalConnectorBuildVisitor extends ZenmefenBuildVisitor {

	public TraversalConnectorBuildVisitor(String output, String classpath) {
		this.output = output;
	}

	private String output = null;
	
 	protected boolean build(IResource resource) {
        String resourcelocation =
            resource.getLocation().toOSString();
	    String projectlocation =
            resource.getProject().getLocation().toOSString();

        // Skips the output folder and everything below it, unless the output folder is the project
        // root.
        if ((resourcelocation.indexOf(output) != -1) && (!projectlocation.equals(output))) {
            return false;
        }
        
        if (resource instanceof IFile) {
			IFile file = (IFile)resource;

			try {
				if ("trv".equals(file.getFileExtension())) {
					// Build file
					if (hasContents(file)) {
                        ProjectClassLoader loader = new ProjectClassLoader();
                        URL[] urls = loader.extendClassLoader(JavaCore.create(resource.getProject()));
                        ClassLoader oldloader = Options.getClassLoader();
                        Options.setClassLoader(loader.getLoader());
                        Zenmefen.addToClassPath(loader.makeClassPath(urls));
                        Zenmefen.setOutputDir(output);
                        
                        String fileName = file.getLocation().toOSString();
                        Iterator result;
                        try {
                            result = PluginInternalCompiler.compileTraversalConnector(fileName);
                        } finally {
                            Options.setClassLoader(oldloader);
                        }

                        removeProblemMarkers(file);
			            while(result.hasNext())
			            {
                           CompileError error = (CompileError)result.next();
                           setMarker(file,error);
			            }
                    }
			        // Any other file, a folder or a logged exception falls through to true, so the
			        // visit goes on into children and siblings.
			        return true;
				} 
			}
			catch (Exception e) {
        		ErrorHandler.printException(e.toString());
        	}
        }

        return true;
    }

}
