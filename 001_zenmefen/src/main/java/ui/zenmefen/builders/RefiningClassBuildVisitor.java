/*
 * Compiles each non-empty .ref file as a refining class when a resource or delta visit reaches it
 * through build. The project's Java classpath is turned into a class loader, which replaces the
 * shared Options loader only while compiling. It is also turned into a classpath string, which
 * Zenmefen gets along with the output directory. The compile errors returned then replace the
 * file's problem markers, one marker each.
 */
package ui.zenmefen.builders;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.util.javacompiler.CompileError;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.PluginInternalCompiler;
import ui.zenmefen.util.ProjectClassLoader;

public class RefiningClassBuildVisitor extends ZenmefenBuildVisitor {
    public RefiningClassBuildVisitor(String output, String classpath) {
        this.output = output;
    }
    
    private String output = null;
    
    /* (non-Javadoc)
     * @see ui.zenmefen.builders.ZenmefenBuildVisitor#build(org.eclipse.core.resources.IResource)
     */
    protected boolean build(IResource resource) {
        String resourceLocation = resource.getLocation().toOSString();
        String projectLocation = resource.getProject().getLocation().toOSString();
        
        // A resource whose path contains the output path is skipped along with its children. This
        // is turned off when output is the project root, which every path contains.
        if ((resourceLocation.indexOf(output) != -1) && (!projectLocation.equals(output))) {
          return false;
        }
                
        if (resource instanceof IFile) {
            IFile file = (IFile)resource;
            
            try {
                if ("ref".equals(file.getFileExtension())) {
                    // Build file
                    if (hasContents(file)) {
                        ProjectClassLoader loader = new ProjectClassLoader();
                        URL[] urls = loader.extendClassLoader(JavaCore.create(resource.getProject()));
                        ClassLoader oldLoader = Options.getClassLoader();
                        Options.setClassLoader(loader.getLoader());
                        Zenmefen.addToClassPath(loader.makeClassPath(urls));
                        Zenmefen.setOutputDir(output);
                        
                        Iterator result;
                        try {
                            // resourceLocation is the same OS path that file.getLocation() gives,
                            // since file is this resource.
                            result = PluginInternalCompiler.compileRefiningClass(resourceLocation);
                        } finally {
                            Options.setClassLoader(oldLoader);
                        }
                        
                        removeProblemMarkers(file);
                        
                        while(result.hasNext())
                        {
                            CompileError error = (CompileError)result.next();
                            setMarker(file,error);
                        }
                    }
                    
                    return true;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (CoreException e) {
                e.printStackTrace();
            }
        }
        
        
        return true;
    }
}
