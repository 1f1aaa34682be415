/*
 * Fills the introspector view with the connectors compiled into the "Connector" folder of the
 * edited file's project output location. setActiveEditor must be given a connector editor before
 * run is called. run clears the view and then loads each class file in that folder through a fresh
 * project class loader. For each class that is a Connector, it calls that class's static
 * getConnector, reads an optional enabled flag from a file beside the class, and adds the result
 * to the view.
 */
package ui.zenmefen.actions;

import zenmefen.runtime.connector.Connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

import ui.zenmefen.core.ZenmefenPlugin;
import ui.zenmefen.editors.connectoreditor.ZenmefenConnectorEditor;
import ui.zenmefen.errorhandling.ErrorHandler;
import ui.zenmefen.util.ProjectClassLoader;
import ui.zenmefen.views.introspectorview.ZenmefenIntrospectorView;
import ui.zenmefen.views.introspectorview.domainmodel.ZenmefenIntrospectorConnector;

/**
 * Shows the compiled connectors of the edited file's project
 * in the introspector view.
 */
public class IntrospectorAction extends Action{
	/**
	 * Null until setActiveEditor is called; run casts it without checking it.
	 */
	private IEditorPart activeEditor;
	/**
 	* The constructor.
 	*/
	public IntrospectorAction(String label){
		super(label);
	}
		
	/**
 	* Sets the connector editor this action works on.
 	*/
	public void setActiveEditor(IEditorPart part) {
		this.activeEditor = part;
	}

	public void run(){
		// The active editor must be a ZenmefenConnectorEditor. Any other editor throws here, outside
		// the try.
		ZenmefenConnectorEditor editor = (ZenmefenConnectorEditor) activeEditor;
		// we can assume that there is a project connected to the activated editor
		IFile editedFile = editor.getFile();

		IProject project = editedFile.getProject();
		IJavaProject jp = JavaCore.create(project);

		try {
			// show the introspector view
			ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("zenmefen.jascointrospectorview");
	
			((ZenmefenIntrospectorView)ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("zenmefen.jascointrospectorview")).removeConnectors();

			String outputdir = null;

			// An output location equal to the separator plus the project folder's name means
			// classes go to the project root. Otherwise the project name segment is dropped, so
			// "/p/bin" resolves to the project location plus "bin".
			if ((ZenmefenPlugin.FILE_SEPARATOR + project.getLocation().lastSegment()).equals(jp.getOutputLocation().toOSString())) // check if outputdirectory = project root
				outputdir = project.getLocation().toOSString();
			else
				outputdir = project.getLocation().append(jp.getOutputLocation().removeFirstSegments(1)).toOSString();


			File connectorpath = new File(outputdir,"Connector");
			if (connectorpath.exists() && connectorpath.isDirectory()) {
				String[] files = connectorpath.list();
	
				for (int i=0; i<files.length; i++){
					String classname = new File(connectorpath,files[i]).getName();
					if (classname.endsWith(".class")){
						// The name is cut at its first dot, so "Foo.class" gives "Foo".
						int dotindex = classname.indexOf('.');
						if(dotindex != -1){
							classname = classname.substring(0,dotindex);
						}
						else{
							continue;
						}
				
						String qualifiedname = "Connector." + classname;		

						// A new loader is made for every class file, each one extended with the
						// Java project's classpath.
						ProjectClassLoader loader = new ProjectClassLoader();
						loader.extendClassLoader(jp);
						Class connectorclass = loader.getClass(qualifiedname);

						if (Connector.class.isAssignableFrom(connectorclass)){
							// getConnector must be a public static method with no parameters,
							// because invoke is given a null target.
							Method connectormethod = connectorclass.getMethod("getConnector", null);
					    		Connector theconnector = (Connector)connectormethod.invoke(null,null);
							
							boolean enabled = true;
							// "Foo.class.conf" beside the class holds the flag on its first line.
							// "true" in any case enables the connector; any other line, or an
							// empty file, disables it. Without the file the connector stays
							// enabled.
							File conffile = new File(connectorpath.getCanonicalPath()+ZenmefenPlugin.FILE_SEPARATOR+classname+".class.conf");
							if (conffile.exists()){
								BufferedReader reader = new BufferedReader(new FileReader(conffile));
								try {
									enabled = new Boolean(reader.readLine()).booleanValue();
								} finally {
									reader.close();
								}
							}
							ZenmefenIntrospectorConnector connectorlabel = new ZenmefenIntrospectorConnector(classname,outputdir,theconnector);
							((ZenmefenIntrospectorView)ZenmefenPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("zenmefen.jascointrospectorview")).addConnector(connectorlabel,enabled);
						}
					}
				}
			}
		}	
		catch(Exception e){
			// One failing class ends the whole scan, and the connectors already added stay in the
			// view.
			ErrorHandler.printException(e.toString());
		}
 	}		
}
