/*
 * Compiles each non-empty .con file that a resource or delta visit reaches through build, with the
 * same steps as the other ZenmefenBuildVisitor subclasses. The shared Options class loader is
 * swapped for a project loader, and Zenmefen gets the classpath and output directory. Then
 * deleteConfFile runs, the connector is compiled, the old loader is restored, and the file's
 * problem markers are replaced by one per compile error.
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

public class ConnectorBuildVisitor extends ZenmefenBuildVisitor {

  public ConnectorBuildVisitor(String output, String classpath) {
    this.output = output;
  }

  private String output = null;

  /**
   * Runs before each connector compile, after the output directory is set; a subclass can override
   * it to act at that point.
   */
  public void deleteConfFile() {
  }

  protected boolean build(IResource resource) {
    String resourcelocation =
      resource.getLocation().toOSString();
    String projectlocation =
      resource.getProject().getLocation().toOSString();
    if ((resourcelocation.indexOf(output) != -1) && (!projectlocation.equals(output))) {
      return false;
    }

    if (resource instanceof IFile) {
      IFile file = (IFile)resource;

      try {
        if ("con".equals(file.getFileExtension())) {
          // Build file
          if (hasContents(file)) {
            ProjectClassLoader loader = new ProjectClassLoader();
            URL[] urls = loader.extendClassLoader(JavaCore.create(resource.getProject()));
            ClassLoader oldloader = Options.getClassLoader();
            Options.setClassLoader(loader.getLoader());
            Zenmefen.addToClassPath(loader.makeClassPath(urls));
            Zenmefen.setOutputDir(output);
 
            deleteConfFile();
        
            String fileName = file.getLocation().toOSString();
            Iterator result;
            try {
              result = PluginInternalCompiler.compileConnector(fileName);
            } finally {
              Options.setClassLoader(oldloader);
            }

            // Reached only when compiling returned; if it threw, the catch below logs it and the
            // old markers stay.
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
