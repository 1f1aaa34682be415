/*
 * Compiles each non-empty .asp file that a resource or delta visit reaches through build. It swaps
 * the shared Options class loader for one built from the project's Java classpath, hands that
 * classpath and the output directory to Zenmefen, compiles, restores the earlier loader, then
 * replaces the file's problem markers with one per compile error.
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

public class AspectBuildVisitor extends ZenmefenBuildVisitor {

  public AspectBuildVisitor(String output, String classpath) {
    this.output = output;
  }

  private String output = null;

  protected boolean build(IResource resource) {
    String resourcelocation =
      resource.getLocation().toOSString();
    String projectlocation =
      resource.getProject().getLocation().toOSString();

    // Returning false also stops the visit from going into children, so with output /ws/p/bin the
    // file /ws/p/bin/x/A.asp is skipped. If output is the project root the check is off, because
    // every path would contain it.
    if ((resourcelocation.indexOf(output) != -1) && (!projectlocation.equals(output))) {
      return false;
    }

    if (resource instanceof IFile) {
      IFile file = (IFile)resource;
      try {
        if ("asp".equals(file.getFileExtension())) {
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
              result = PluginInternalCompiler.compileAspect(fileName);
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
