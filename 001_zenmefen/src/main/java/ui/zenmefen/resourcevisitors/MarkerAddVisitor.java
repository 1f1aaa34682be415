package ui.zenmefen.resourcevisitors;

import zenmefen.Zenmefen;
import zenmefen.options.Options;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.connectorparser.PCutpointDeclaration;
import zenmefen.tools.connectorparser.PCutpointDeclarationParameter;
import zenmefen.tools.connectorparser.PCutpointDeclarations;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

import ui.zenmefen.util.AdviceSourceMarkerer;
import ui.zenmefen.util.ProjectClassLoader;
import ui.zenmefen.views.MethodResultEntry;

/**
 * This class can be used by the zenmefen builder as a visitor to mark the
 * java source lines that are advised by the hooks of a connector
 *
 */
@SuppressWarnings("unchecked")

public class MarkerAddVisitor implements IResourceVisitor{
	/**
	 * Only connector files are processed. Each one marks the Java lines that its hooks advise.
	 */
	public boolean visit(IResource resource) throws CoreException {
		// the Java builder copies the .asp and .con files into the output folder, marked derived
		if(resource.isDerived())
			return false;
		if(resource instanceof IFile){
			try{
				IFile file = (IFile) resource;		
				if(file.getFileExtension().equals("con")){
					addMarkers(file);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * For each cutpoint declaration, walks the whole project with a JoinpointVisitor and marks
	 * every matching method line.
	 */
	private void addMarkers(IFile file)  {
		try{
			//load the class loader, make the jar file
			ProjectClassLoader loader=new ProjectClassLoader();
			URL urls[] = loader.extendClassLoader(JavaCore.create(file.getProject()));
			
			//tell ZENMEFEN what classloader to use and add the extra stuff to the classpath
			ClassLoader oldloader=Options.getClassLoader();
			Options.setClassLoader(loader.getLoader());
			Zenmefen.addToClassPath(loader.makeClassPath(urls));
			
			FileInputStream thefile=new FileInputStream(file.getLocation().toOSString());
			ConnectorParser parser;
			try{
				JavaCharStream stream=new JavaCharStream(thefile,1,1);
				ZenmefenParserTokenManager tokenmanager=new ZenmefenParserTokenManager(stream);
				parser=new ConnectorParser(tokenmanager,file.getFullPath().toOSString());
				parser.start();
			}finally{
				thefile.close();
				//restore the old classloader
				Options.setClassLoader(oldloader);
			}
			  
			PConnector connector=parser.getParsedConnector();
			PCutpointDeclarations declarations=connector.getCutpointDeclarations();
			for (int i = 0; i < declarations.getCutpointDeclarationsSize(); i++) {
				PCutpointDeclaration declaration=declarations.getCutpointDeclarations(i);
				// Hook name as shown in the marker, e.g. "p.A.c".
				String hookname=declaration.getAspectPackage()+"."+declaration.getAspectType()+"."+declaration.getCutpointType();
				// Only the first parameter of each declaration is matched.
				PCutpointDeclarationParameter parameter=declaration.getCutpointDeclarationParameters().getCutpointDeclarationParameter(0);
				JoinpointVisitor visitor=new JoinpointVisitor(parameter);
				IProject project=file.getProject();
				visitor.init(JavaCore.create(project));
				// A full project walk runs for every declaration, so the cost grows with
				// declarations times files.
				project.accept(visitor);
				Vector results=visitor.getResults();
				for (int j = 0; j < results.size(); j++) {
					MethodResultEntry result=(MethodResultEntry)results.elementAt(j);
					// Each marker records the connector's path and name, along with the hook that
					// advises the line.
					AdviceSourceMarkerer.markSourceWithAdvice(result.getFile(),result.getLineNumber(),file.getLocation().toOSString(),connector.getConnectorName(), "Advised by hook: "+hookname);
				}
			}  
		}
		catch(Exception e) { System.out.println(e); }
	}
	
}
